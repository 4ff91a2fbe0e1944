/*
 * Holds a mutable frame format. getFrameSize rounds each sample up to whole bytes, so 2 channels
 * of 12-bit samples give 2*ceil(1.5)=4.
 */
package clo.brp.media.windows;

public class WindowsAudioFormat {
    public int frameRate;
    public int numChannels;
    public int sampleSize;

    public WindowsAudioFormat(int frameRate, int numChannels, int sampleSize) {
        this.frameRate = frameRate;
        this.numChannels = numChannels;
        this.sampleSize = sampleSize;
    }

    public int getFrameSize() {
        return numChannels * (int)Math.ceil((sampleSize / 8.0));
    }
}

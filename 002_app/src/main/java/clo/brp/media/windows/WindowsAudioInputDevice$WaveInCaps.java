/*
 * A record of input device capabilities held in public fields; its private constructor stops other
 * Java classes from constructing it directly.
 */
package clo.brp.media.windows;

class WindowsAudioInputDevice$WaveInCaps {
    public int manufacturerId;
    public int productId;
    public int driverVersionNum;
    public String productName;
    public int supportedFormats;
    public int numChannels;
    
    private WindowsAudioInputDevice$WaveInCaps() {
    }
}

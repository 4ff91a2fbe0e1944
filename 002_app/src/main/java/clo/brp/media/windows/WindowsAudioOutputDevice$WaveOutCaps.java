/*
 * A record of output device capabilities, including a supported-functions mask, held in public
 * fields; no other Java class can construct it directly.
 */
package clo.brp.media.windows;

class WindowsAudioOutputDevice$WaveOutCaps {
    public int manufacturerId;
    public int productId;
    public int driverVersionNum;
    public String productName;
    public int supportedFormats;
    public int numChannels;
    public int supportedFunctions;
    
    private WindowsAudioOutputDevice$WaveOutCaps() {
    }
}

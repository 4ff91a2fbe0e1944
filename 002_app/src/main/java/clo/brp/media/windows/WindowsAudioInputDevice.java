package clo.brp.media.windows;

/**
 * A Windows wave input device, reached through the WindowsAudio library. The device hands each
 * recorded block to the callback given to open.
 */
public class WindowsAudioInputDevice {
    private int deviceId;
    private WindowsAudioInputDevice$WaveInCaps caps;
    /** Handle of the open device, 0 while closed. */
    private long handle;

    WindowsAudioInputDevice(int deviceId) {
        this.deviceId = deviceId;
        this.caps = getCaps(deviceId);
    }

    public String getName() {
        return caps.productName;
    }

    public int getNumChannels() {
        return caps.numChannels;
    }

    public boolean isFormatSupported(WindowsAudioFormat format) {
        return isFormatSupported(deviceId, format.frameRate, format.numChannels, format.sampleSize);
    }

    /**
     * Opens the device to record in the given format into numBuffers buffers of bufferSize
     * bytes, each passed to the callback once filled.
     */
    public void open(WindowsAudioFormat format, int bufferSize, int numBuffers,
            WindowsAudioInputDevice$InputCallback callback) throws WindowsAudioException {
        handle = open(deviceId, format.frameRate, format.numChannels, format.sampleSize,
            bufferSize, numBuffers, callback);
    }

    public void start() throws WindowsAudioException {
        start(handle);
    }

    public void stop() throws WindowsAudioException {
        stop(handle);
    }

    public void close() throws WindowsAudioException {
        close(handle);
        handle = 0;
    }

    private static native WindowsAudioInputDevice$WaveInCaps getCaps(int deviceId);

    private static native boolean isFormatSupported(int deviceId, int frameRate, int channels, int sampleSize);

    private static native long open(int deviceId, int frameRate, int channels, int sampleSize,
            int bufferSize, int numBuffers, WindowsAudioInputDevice$InputCallback callback)
            throws WindowsAudioException;

    private static native void start(long handle) throws WindowsAudioException;

    private static native void stop(long handle) throws WindowsAudioException;

    private static native void close(long handle) throws WindowsAudioException;
}

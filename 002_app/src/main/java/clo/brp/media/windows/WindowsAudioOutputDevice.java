package clo.brp.media.windows;

/**
 * A Windows wave output device, reached through the WindowsAudio library. Its buffers are
 * played in turn; each one played is handed back through requestOutputData.
 */
public class WindowsAudioOutputDevice {
    private int deviceId;
    WindowsAudioSystem$WinBuf[] bufs = new WindowsAudioSystem$WinBuf[0];
    int bufIndex;
    int numOutputsInProgress;

    WindowsAudioOutputDevice(int deviceId) {
        this.deviceId = deviceId;
    }

    /** Queues the buffer whose header is given for output again. */
    native void requestOutputData(long header);
}

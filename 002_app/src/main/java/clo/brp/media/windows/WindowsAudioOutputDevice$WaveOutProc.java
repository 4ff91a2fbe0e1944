/*
 * Handles notifications from one output device. The open and close handlers only print a trace
 * line, while dataOutput refills the next buffer in the device's ring and wakes waiting threads.
 */
package clo.brp.media.windows;

/**
 * Receives the notifications of an output device.
 */
class WindowsAudioOutputDevice$WaveOutProc {
    private final WindowsAudioOutputDevice outputDevice;
    
    private WindowsAudioOutputDevice$WaveOutProc(WindowsAudioOutputDevice outputDevice) {
        this.outputDevice = outputDevice;
    }
    
    public void deviceOpened() {
        System.out.println("WindowsAudioOutputDevice.WaveOutProc.deviceOpened");
    }
    
    public void dataOutput() {
        System.out.println("WindowsAudioOutputDevice.WaveOutProc.dataOutput");
        // Buffers are used in ring order. With three buffers, bufIndex 2 becomes 3, which equals
        // the length, so it wraps to 0.
        WindowsAudioSystem$WinBuf currentBuf = outputDevice.bufs[outputDevice.bufIndex];
        outputDevice.requestOutputData(currentBuf.header);
        if (++outputDevice.bufIndex == outputDevice.bufs.length)
            outputDevice.bufIndex = 0;
        // notifyAll wakes only threads that wait on this handler's monitor, so code waiting for
        // numOutputsInProgress to rise must synchronize on this object, not on the device.
        synchronized(this) {
            ++outputDevice.numOutputsInProgress;
            this.notifyAll();
        }
    }
    
    public void deviceClosed() {
        System.out.println("WindowsAudioOutputDevice.WaveOutProc.deviceClosed");
    }
}

/*
 * A single-method callback that receives audio bytes, with a size passed alongside the array.
 */
package clo.brp.media.windows;

public interface WindowsAudioInputDevice$InputCallback {
    public void dataReceived(byte[] data, int size);
}

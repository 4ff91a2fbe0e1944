package clo.brp.media.windows;

/**
 * A native wave buffer: the handle of its header, as the WindowsAudio library hands it out.
 */
class WindowsAudioSystem$WinBuf {
    long header;

    WindowsAudioSystem$WinBuf(long header) {
        this.header = header;
    }
}

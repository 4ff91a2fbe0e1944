// Stand-in for Apple's Core Audio for Java: the buffers that a device hands to its callback. No
// device calls back on this machine, so no list is ever made.
package com.apple.audio.util;

public class AudioBufferList {
    private AudioBufferList() {
    }

    public AudioBuffer getBuffer(int index) {
        throw new IllegalStateException("Core Audio is not available on this machine");
    }

    public static class AudioBuffer {
        private AudioBuffer() {
        }

        public CAMemoryObject getData() {
            throw new IllegalStateException("Core Audio is not available on this machine");
        }
    }
}

// Stand-in for Apple's Core Audio for Java: the buffers that a device hands to its callback.
package com.apple.audio.util;

public class AudioBufferList {
    private final CAMemoryObject[] buffers;

    public AudioBufferList(CAMemoryObject[] buffers) {
        this.buffers = buffers;
    }

    public AudioBuffer getBuffer(int index) {
        return new AudioBuffer(buffers[index]);
    }

    public static class AudioBuffer {
        private final CAMemoryObject data;

        AudioBuffer(CAMemoryObject data) {
            this.data = data;
        }

        public CAMemoryObject getData() {
            return data;
        }
    }
}

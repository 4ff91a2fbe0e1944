// Stand-in for Apple's Core Audio for Java: this machine has no Core Audio, so asking for its devices fails.
package com.apple.audio.hardware;

import com.apple.audio.CAException;

public class AudioHardware {
    private AudioHardware() {
    }

    public static AudioDevice[] getAudioDevices() throws CAException {
        throw new CAException("Core Audio is not available on this machine");
    }
}

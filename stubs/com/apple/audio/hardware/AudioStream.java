// Stand-in for Apple's Core Audio for Java: streams come only from devices, which this machine has none of.
package com.apple.audio.hardware;

import com.apple.audio.CAException;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.AudioTimeStamp;
import com.apple.audio.util.CAMemoryObject;

public class AudioStream {
    private AudioStream() {
    }

    private static CAException missing() {
        return new CAException("Core Audio is not available on this machine");
    }

    public int getPropertyInfoSize(int channel, int propertyId) throws CAException {
        throw missing();
    }

    public void getProperty(int channel, int propertyId, CAMemoryObject data) throws CAException {
        throw missing();
    }

    public void setProperty(AudioTimeStamp when, int channel, int propertyId, AudioStreamDescription value)
            throws CAException {
        throw missing();
    }
}

// Stand-in for Apple's Core Audio for Java: devices come only from AudioHardware, which has none here.
package com.apple.audio.hardware;

import com.apple.audio.CAException;
import com.apple.audio.util.CAMemoryObject;

public class AudioDevice {
    private AudioDevice() {
    }

    /**
     * In this stub every method throws this, whereas the real Core Audio for Java AudioDevice
     * queries the hardware.
     */
    private static CAException missing() {
        return new CAException("Core Audio is not available on this machine");
    }

    public String getName() throws CAException {
        throw missing();
    }

    public AudioStream[] getInputStreams() throws CAException {
        throw missing();
    }

    public int getInputPropertyInfoSize(int channel, int propertyId) throws CAException {
        throw missing();
    }

    public void getInputProperty(int channel, int propertyId, CAMemoryObject data) throws CAException {
        throw missing();
    }

    public CAFString getInputCAFStringProperty(int channel, int propertyId) throws CAException {
        throw missing();
    }

    public void addIOProc(AudioDeviceIOProc proc) throws CAException {
        throw missing();
    }

    public void removeIOProc(AudioDeviceIOProc proc) throws CAException {
        throw missing();
    }

    public void start(AudioDeviceIOProc proc) throws CAException {
        throw missing();
    }

    public void stop(AudioDeviceIOProc proc) throws CAException {
        throw missing();
    }

    /** A Core Foundation string, which only a device gives. */
    public static class CAFString {
        private CAFString() {
        }

        public String asString() throws CAException {
            throw missing();
        }
    }
}

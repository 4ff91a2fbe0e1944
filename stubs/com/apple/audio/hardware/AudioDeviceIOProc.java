// Stand-in for Apple's Core Audio for Java: the callback a device calls with each block of sound.
package com.apple.audio.hardware;

import com.apple.audio.util.AudioBufferList;
import com.apple.audio.util.AudioTimeStamp;

public interface AudioDeviceIOProc {
    int execute(AudioDevice device, AudioTimeStamp now, AudioBufferList inputData, AudioTimeStamp inputTime,
            AudioBufferList outputData, AudioTimeStamp outputTime);
}

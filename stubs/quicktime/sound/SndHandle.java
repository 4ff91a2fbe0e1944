// Stand-in for QuickTime for Java (QTJava): sound handles need QuickTime, so none can be made here.
package quicktime.sound;

import quicktime.QTException;

public class SndHandle {
    public SndHandle(int channels, float sampleRate, int sampleSize, int format) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public SoundData getSoundData() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public static class SoundData {
        public byte[] getBytes() throws QTException {
            throw new QTException("QuickTime is not installed on this machine");
        }
    }
}

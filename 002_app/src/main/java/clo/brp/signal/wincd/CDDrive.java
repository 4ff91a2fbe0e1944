package clo.brp.signal.wincd;

/**
 * The CD drives of a Windows machine, reached through the CDJNILayer library, and their CDDB
 * entries.
 */
public class CDDrive {
    static {
        System.loadLibrary("CDJNILayer");
        CDTrack.init();
    }

    private CDDrive() {
    }

    public static native int getNumDrives();

    public static native String getDriveName(int drive);

    /** The number of tracks of the disc in the drive, 0 or less when there is none. */
    public static native int getNumTracks(int drive);

    /** The CDDB entry of the disc in the drive, or null when none is found. */
    public static native CDDrive$CDInfo getCDDBEntry(int drive);

    public static native void setCDDBUseProxy(boolean useProxy);

    public static native void setCDDBProxy(String host, int port);
}

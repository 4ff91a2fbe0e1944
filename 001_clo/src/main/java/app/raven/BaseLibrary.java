package app.raven;

public class BaseLibrary {
    private BaseLibrary() {
    }

    public static int getVersionNumber() {
        return 9;
    }

    /**
     * "RavenLite" + 1 + 0 + "Base.jar" gives "RavenLite10Base.jar".
     */
    private static final String baseJarPath = "" + Application.getAppId() +
            Application.getMajorVersion() + Application.getMinorVersion() + "Base.jar";

    public static String getBaseJarPath() {
        return baseJarPath;
    }
}

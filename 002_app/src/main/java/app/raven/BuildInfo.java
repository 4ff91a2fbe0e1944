/*
 * Gives the build number and the base jar's file name, which is built once at class load from
 * Application's short name and major and minor version.
 */
package app.raven;

public class BuildInfo {
    private BuildInfo() {
    }

    public static int getBuild() {
        return 9;
    }

    /**
     * "RavenLite" + 1 + 0 + "Base.jar" gives "RavenLite10Base.jar".
     */
    private static final String baseJarPath = "" + Application.getShortName() +
            Application.getMajorVersion() + Application.getMinorVersion() + "Base.jar";

    public static String getBaseJarPath() {
        return baseJarPath;
    }
}

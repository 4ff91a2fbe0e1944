package app.raven;

/**
 * Provides the fixes jar file name and the expected fixes version.
 * The name of the jar is the short application name followed by the
 * major and minor version numbers and then "Fixes.jar".
 */
public class FixesInfo {
    /**
     * For example, "RavenLite" + 1 + 0 + "Fixes.jar" gives "RavenLite10Fixes.jar".
     */
    private static final String fixesJarName =
        Application.getShortName() + Application.getMajorVersion() +
            Application.getMinorVersion() + "Fixes.jar";
    
    private FixesInfo() {
    }

    public static String getFixesJarName() {
        return fixesJarName;
    }
    
    public static int getFixesVersion() {
        return 7;
    }

}

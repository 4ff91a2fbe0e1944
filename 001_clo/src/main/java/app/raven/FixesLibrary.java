/*
 * Supplies a fixed fixes version number and the fixes jar name, built once from the app id, the
 * major and minor version digits and "Fixes.jar".
 */
package app.raven;

public class FixesLibrary {
    private FixesLibrary() {
    }

    public static int getFixesVersion() {
        return 22;
    }

    private static final String fixesJarPath = "" + Application.getAppId() +
            Application.getMajorVersion() + Application.getMinorVersion() + "Fixes.jar";

    public static String getFixesJarPath() {
        return fixesJarPath;
    }
}

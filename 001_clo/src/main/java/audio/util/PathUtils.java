/*
 * Converts paths between the platform separator and '/', adds a default extension to file names
 * that lack one of the given extensions, and expresses a file relative to the working directory in
 * '/' form.
 */
package audio.util;

import java.io.File;

/**
* Utility class for converting path separators between Windows and Unix
* conventions.
**/
public class PathUtils {
    public static String toUnixSeparators(String path) {
        return path.replace(File.separatorChar, '/');
    }

    public static String toNativeSeparators(String path) {
        return path.replace('/', File.separatorChar);
    }

    public static File withExtension(File file, String[] extensions) {
        String name = file.getName();
        boolean needsEnding = true;

        // A match must include the dot: with extensions {"wav"}, "songwav" becomes "songwav.wav".
        // The array must be non-empty because its first entry is the default.
        for (int i = 0; i != extensions.length; i++) {
            if (name.endsWith( "." + extensions[i])) {
                needsEnding = false;
                break;
            }
        }

        if (needsEnding) {
            name = name + "." + extensions[0];
        }

        return new File(file.getParentFile(), name);
    }

    public static String relativePath(File file) {
        String root = "";
        // The empty path resolves to the current working directory.
        String rootPath = (new File(root)).getAbsolutePath();
        String filePath = file.getAbsolutePath();
        String relativePath;

        if (filePath.equals(rootPath)) {
            relativePath = ".";
        } else {
            // Appending the separator stops a sibling such as /a/bc from matching the root /a/b. A
            // file outside the root keeps its absolute path.
            if (filePath.startsWith(rootPath + File.separator)) {
                relativePath = filePath.substring(rootPath.length() + 1);
            } else {
                relativePath = filePath;
            }
        }

        return toUnixSeparators(relativePath);
    }
}

package app.util;

import java.io.File;

/**
 * A class that provides utility file methods.
 */

public class FileUtils {
    /**
     * Removes all the system's file separators and replaces them with
     * the Unix file separator <code>/</code>.
     * <p>
     * @param path the input string.
     * @return the sanitized path.
     */
    public static String toUnixSeparators(String path) {
        return path.replace(File.separatorChar, '/');
    }

    /**
     * Makes all file separators the system's file separator.
     * <p>
     * @param path the input string.
     * @return the sanitized path.
     */
    public static String toSystemSeparators(String path) {
        return path.replace('/', File.separatorChar);
    }

    /**
     * Add the first extension to the file if it does not already have one
     * of the specified extensions. The existing extension is not
     * checked, only the ends of the File name are checked.
     *
     * @param file File to which to add the extension.
     * @param ext array of possible extensions.
     * @return file with one of the specified extensions.
     */
    public static File withExtension(File file, String[] ext) {
        String name = file.getName();
        boolean addExt = true;
        for(int i = 0; i != ext.length; ++i) {
            if(name.endsWith("."+ext[i])) {
                addExt = false;
                break;
            }
        }
        if(addExt) name += "."+ext[0];
        return new File(file.getParentFile(), name);
    }
}

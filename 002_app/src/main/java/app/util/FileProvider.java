package app.util;

import java.io.File;

/** 
 *  Provides access to a file.
 */
public interface FileProvider {
    public File getFile();
}

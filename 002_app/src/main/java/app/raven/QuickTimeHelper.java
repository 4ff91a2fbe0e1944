package app.raven;

import java.awt.Frame;

/** 
 * Shows QuickTime-related dialogs 
 */ 
public class QuickTimeHelper {
    /**
     * Extensions have no leading dot.
     */
    private static final String [] compressedExtensions =
        { "mp3", "mp4", "aac", "m4a" };

    /** 
     * Indicates whether the specified path name indicates a compressed 
     * file format.  If this method returns <code>true</code>, QuickTime 
     * must be installed to read the file. 
     */ 
    public static boolean isCompressedFormat(String pathName) {
        // Case-insensitive suffix match without a dot, so "song.MP3" matches, and so does any name
        // ending in "mp3".
        for (int i = 0; i < compressedExtensions.length; i++)
            if (pathName.toLowerCase().endsWith(compressedExtensions[i]))
                return true;

        return false;
    }

    /**
     * Prompts the user to install QuickTime. Returns <code>true</code>
     * if the QuickTime website should be opened.
     */
    public static boolean promptQuickTimeInstall(Frame owner) {
        // This key is stored through Preferences without the "raven." prefix.
        final String key = "prompt.quicktime.install";
        
        // Returns false without showing anything once the user has ticked "Do not ask me again".
        if (Preferences.getBoolean(key, true)) {
            QuickTimeInstallDialog dialog = new QuickTimeInstallDialog(owner);
            
            // The dialog is modal, so this blocks until the user closes it.
            dialog.show();
            
            if (!dialog.isAskEnabled())
                Preferences.setBoolean(key, false);
            
            return dialog.isWebsiteChosen();
        }
        
        return false;
    }

    /**
     * Displays a message indicating that QuickTime must be installed.
     */
    public static void showQuickTimeUnavailable(Frame owner) {
        // Has no return value. After the user opts out, it does nothing.
        final String key = "show.quicktime.not.available.osx";
        
        if (Preferences.getBoolean(key, true)) {
            QuickTimeUnavailableDialog dialog =
                new QuickTimeUnavailableDialog(owner);
            
            dialog.show();
            
            if (!dialog.shouldShowAgain())
                Preferences.setBoolean(key, false);
        }
    }
}

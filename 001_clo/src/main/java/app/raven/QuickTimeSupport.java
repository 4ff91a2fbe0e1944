/*
 * Static helpers for QuickTime: a file-name test for compressed audio, and two entry points that
 * each show a dialog. A dialog appears only while its AppState flag, which defaults to true,
 * allows it. Ticking the dialog's opt-out box stores false under that key, so later calls skip it.
 */
package app.raven;

import java.awt.Frame;

public class QuickTimeSupport {
    private static String[] compressedExtensions = {"mp3", "mp4", "aac", "m4a"};
        
    public static boolean isCompressedAudio(String fileName) {
        for (int i = 0; i < compressedExtensions.length; i++) {
            // The name is lowercased and matched without a dot, so "Song.MP3" matches, as does any
            // name ending in these letters; a null name throws NullPointerException.
            if (fileName.toLowerCase().endsWith(compressedExtensions[i])) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns false without showing anything once the prompt is turned off; otherwise it returns
     * the dialog's justRun flag after the modal show returns.
     */
    public static boolean promptQuickTimeInstall(Frame frame) {
        if (AppState.getBoolean("prompt.quicktime.install", true)) {
            QuickTimeInstallDialog dialog = new QuickTimeInstallDialog(frame);
            dialog.show();
            
            if (!dialog.shouldPromptAgain()) {
                AppState.putBoolean("prompt.quicktime.install", false);
            }
            
            return dialog.isJustRun();
        }
        
        return false;
    }
    
    /**
     * Same flag-and-dialog pattern under its own key, with no result for the caller.
     */
    public static void showQuickTimeUnavailable(Frame frame) {
        if (AppState.getBoolean("show.quicktime.not.available.osx", true)) {
            QuickTimeNotAvailableDialog dialog = new QuickTimeNotAvailableDialog(frame);
            dialog.show();
            
            if (!dialog.shouldShowAgain()) {
                AppState.putBoolean("show.quicktime.not.available.osx", false);
            }
        }
    }
}

/*
 * On Mac OS only, registers one Apple application listener that routes the system About, Open File
 * and Quit events into the application. About shows the shared about dialog, and Open File passes
 * the single named file to the main frame as a one-element array. Quit calls Application.quit,
 * which exits only after confirmation. Each handler marks its event handled. On other systems,
 * registration does nothing.
 */
package app.raven;

import clo.brp.raven.ui.AboutDialog;
import clo.brp.raven.ui.MainFrame;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;

public class MacAppListener {
    public static void registerMacListener() {
        if (Application.isMacOs()) {
            com.apple.eawt.Application macApp = new com.apple.eawt.Application();

            macApp.addApplicationListener(new ApplicationAdapter() {
                public void handleAbout(ApplicationEvent e) {
                    // we own about, so it launches our about dialog
                    AboutDialog aboutDialog = AboutDialog.getInstance();
                    aboutDialog.setVisible(true);
                    e.setHandled(true);
                }

                public void handleOpenFile(ApplicationEvent e) {
                    String filename = e.getFilename();
                    File file = new File(filename);
                    MainFrame.getInstance().openFiles(new File[]{file}, true);
                    e.setHandled(true);
                }

                public void handleQuit(ApplicationEvent e) {
                    // call Application's quit method to graciously exit
                    Application.quit();
                    e.setHandled(true);
                }
            });
        }
    }
} // end of class MacAppListener

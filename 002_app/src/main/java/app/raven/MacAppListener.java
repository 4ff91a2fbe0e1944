/*
 * Handles Mac OS application events from com.apple.eawt. About shows the shared AboutDialog, an
 * opened file goes to the main frame with SignalFrame.getDefault(), and Quit is passed to
 * Application.quit. Each handler marks its event handled after acting.
 */
package app.raven;

import app.raven.ui.AboutDialog;
import app.raven.ui.MainFrame;
import app.raven.ui.SignalFrame;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;

class MacAppListener extends ApplicationAdapter {
        MacAppListener() {}

        public void handleAbout(ApplicationEvent ae) {
            AboutDialog dialog = AboutDialog.getInstance();

            dialog.setVisible(true);
            ae.setHandled(true);
        }

        public void handleOpenFile(ApplicationEvent ae) {
            String filename = ae.getFilename();
            File file = new File(filename);
            MainFrame mainFrame = MainFrame.getInstance();

            mainFrame.openFile(file, SignalFrame.getDefault());
            ae.setHandled(true);
        }

        public void handleQuit(ApplicationEvent ae) {
            Application.quit();
            ae.setHandled(true);
        }
    }

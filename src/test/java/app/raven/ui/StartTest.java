/*
 * Drives the whole program from its start, one running instance shared by every test: the demo
 * start, the main window's menus and toolbars, registration, the licence, update checks, proxy
 * settings, dropped files and About. A small HTTP server on the loopback address answers the
 * update checks. @BeforeAll starts it first and hands its URL to Program.start as a setting, so
 * the program's start and every later check reach it. The tests set offered to choose what the
 * server answers and read asked to count requests. Dialog answers are set with Program.press
 * before the step that raises each dialog, and Swing calls go through Program.edt.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.raven.BuildInfo;
import app.raven.Preferences;
import app.util.SerialNumber;

import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start in the demo, the main window, licence and registration, updates from a server on this
 * machine, the proxy, dropped files, toolbars and About.
 */
class StartTest {
    /**
     * The update server, started once for the class; the update test stops it at its end, after
     * which no further check can reach it.
     */
    static HttpServer updates;
    /**
     * The body the server sends, as ISO-8859-1 bytes; volatile because the server's handler thread
     * reads what the test thread writes.
     */
    static volatile String offered = "";
    /**
     * Requests the server has received since it started, raised on the server's thread.
     */
    static volatile int asked;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below with getAddress().getPort();
        // the backlog of 0 takes the system default.
        updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/updates", exchange -> {
            asked++;
            // The length header is sent before the body, so it must be the byte count of this
            // encoding, not a character count.
            byte[] body = offered.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        updates.start();
        Program.start(new String[0],
            "raven.updates.url=http://127.0.0.1:" + updates.getAddress().getPort() + "/updates");
    }

    @Test
    void theDemoStartsTheMainWindowWithItsMenusAndToolbars() throws Exception {
        MainFrame main = MainFrame.getInstance();
        assertTrue(Program.saw("This is a demo version"));
        assertTrue(Program.saw("TRIAL license agreement"));
        assertTrue(main.isShowing());
        JMenuBar bar = main.getJMenuBar();
        String[] menus = new String[bar.getMenuCount()];
        for (int i = 0; i != menus.length; i++)
            menus[i] = bar.getMenu(i).getText();
        assertEquals(Arrays.asList("File", "Edit", "Play", "Window", "Help"), Arrays.asList(menus));
        assertEquals(Arrays.asList("File", "Play", "View", "Spectrogram"), Arrays.asList(SignalToolBars.getToolBarNames()));
        // Every toolbar shows whole, above the desktop.
        Container desktop = (Container) main.getContentPane().getComponent(1);
        for (String name : SignalToolBars.getToolBarNames()) {
            JToolBar toolBar = SignalToolBars.getToolBar(name);
            // The toolbar's bottom-right corner in the desktop's coordinates: y at most 0 puts its
            // bottom edge at or above the desktop's top, and x at most the desktop's width keeps
            // its right edge inside.
            Point end = Program.edt(() -> SwingUtilities.convertPoint(toolBar, toolBar.getWidth(), toolBar.getHeight(), desktop));
            assertTrue(toolBar.isShowing() && end.y <= 0 && end.x <= desktop.getWidth(), name + " at " + end);
        }
        // The pattern wants a one-digit minute and two-digit seconds in brackets, such as [4:59];
        // waitFor polls until the title carries it.
        Program.waitFor("the demo countdown", () -> main.getTitle().matches(".*DEMO VERSION.*\\[\\d:\\d\\d\\]"));
        assertFalse(main.isRegistered());
        assertFalse(main.isFullVersion());
    }

    @Test
    void anInvalidSerialIsRefusedAndNothingIsRegistered() throws Exception {
        // Answers for a serial error and a general error, set before the registration that raises
        // them.
        Program.press("Serial Number Error", "OK");
        Program.press("Error", "OK");
        Program.menuLater("Help", "Register...");
        JDialog dialog = Program.waitDialog("Raven Registration");
        // Text and click go in one Program.edt call, so Register fires with the bad serial already
        // in the field.
        Program.edt(() -> {
            ((JTextField) Program.find(dialog, JTextField.class)).setText("NOT-A-SERIAL-NUMBER");
            Program.find(dialog, "Register").doClick();
        });
        Program.waitFor("the refusal", () -> Program.saw("Error"));
        assertFalse(MainFrame.getInstance().isRegistered());
        // An empty field registers nothing either.
        Program.menuLater("Help", "Register...");
        JDialog empty = Program.waitDialog("Raven Registration");
        // The field is left empty and Register pressed at once.
        Program.edt(() -> Program.find(empty, "Register").doClick());
        Program.waitFor("the dialog to close", () -> !empty.isShowing());
        assertFalse(MainFrame.getInstance().isRegistered());
        // The registration file's absence shows neither attempt wrote it.
        assertFalse(new File(SerialNumber.getRegistrationFileName()).exists());
    }

    @Test
    void theLicenceAgreementShowsTheTrialLicence() throws Exception {
        Program.menuLater("Help", "License Agreement");
        JDialog dialog = Program.waitDialog("Raven Lite License Agreement");
        javax.swing.JEditorPane page = (javax.swing.JEditorPane) Program.find(dialog, javax.swing.JEditorPane.class);
        // The page's text is polled with waitFor rather than asserted at once, until it holds the
        // trial wording.
        Program.waitFor("the page", () -> page.getText().contains("Trial License"));
        Program.edt(() -> Program.find(dialog, "Close").doClick());
    }

    @Test
    void checkForUpdatesAsksTheServerAndAlwaysAnswers() throws Exception {
        // Answers for all three outcomes of a check, set before the checks that raise them.
        Program.press("Update Available", "No");
        Program.press("No Updates", "OK");
        Program.press("Update Check Failed", "OK");
        // With updates.automatic=false in the preferences file, the start asked nothing.
        assertEquals(0, asked);
        // A build one above the running one, for example 101 against 100, counts as newer; the
        // body is lines of key=value.
        offered = "build=" + (BuildInfo.getBuild() + 1) + "\nupdate=0\n";
        Program.menu("Help", "Check for Updates");
        Program.waitFor("the offer", () -> Program.saw("A newer version of"));
        // The same build as the running one is the latest.
        offered = "build=" + BuildInfo.getBuild() + "\nupdate=0\n";
        Program.menu("Help", "Check for Updates");
        Program.waitFor("the answer", () -> Program.saw("You have the latest version"));
        // Stopped with no delay, the server leaves the next check with no answer to read, and the
        // program still reports that.
        updates.stop(0);
        Program.menu("Help", "Check for Updates");
        Program.waitFor("the failure", () -> Program.saw("could not be read"));
    }

    @Test
    void theProxySettingsApplyAndAreKept() throws Exception {
        Program.menuLater("Help", "Proxy Settings");
        JDialog dialog = Program.waitDialog("Proxy Configuration");
        Program.edt(() -> {
            // The dialog's first JTextField is taken as the host field.
            JTextField host = (JTextField) Program.find(dialog, JTextField.class);
            host.setText("127.0.0.1");
            // The port is the first field four columns wide.
            port(dialog).setText("3128");
            Program.find(dialog, "OK").doClick();
        });
        // OK sets the http.proxyHost system property; waitFor polls until it does.
        Program.waitFor("the proxy", () -> "127.0.0.1".equals(System.getProperty("http.proxyHost")));
        // Kept in the state file, the settings are there again at the next start.
        assertTrue(Preferences.save());
        // Cleared so that only the load below can bring it back.
        System.clearProperty("http.proxyHost");
        assertTrue(Preferences.load());
        // Reopening the dialog shows the host and port that were loaded.
        Program.edt(() -> clo.brp.ui.ProxyDialog.open());
        assertEquals("127.0.0.1", clo.brp.ui.ProxyDialog.getInstance().getHttpHost());
        assertEquals("3128", clo.brp.ui.ProxyDialog.getInstance().getHttpPort());
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
    }

    /**
     * Depth-first search for the first JTextField four columns wide; null when none is found. A
     * subcontainer that holds one is searched twice, once to test and once to return the field.
     */
    static JTextField port(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JTextField && ((JTextField) c).getColumns() == 4)
                return (JTextField) c;
            if (c instanceof java.awt.Container && port((java.awt.Container) c) != null)
                return port((java.awt.Container) c);
        }
        return null;
    }

    @Test
    void droppedFilesOpenAndToolbarsHideAndLock() throws Exception {
        File wav = Program.sound("dropped.wav", AudioFileFormat.Type.WAVE, 8000,
            new double[][] {Program.tone(8000, 1, 440, 0, 1)});
        // The drop goes through Program.edt; the new window takes the file's name.
        Program.edt(() -> MainFrame.getInstance().filesDropped(new File[] {wav}));
        assertEquals("dropped.wav", MainFrame.getInstance().getActiveFrame().getName());
        Program.menu("Window", "Toolbars");
        // Item 1 of the Toolbars submenu is taken as Play, the second toolbar name listed, and
        // clicking it hides that toolbar.
        Program.edt(() -> ((javax.swing.JMenu) Program.menuItem("Window", "Toolbars")).getItem(1).doClick());
        assertFalse(SignalToolBars.isToolBarVisible("Play"));
        assertFalse(SignalToolBars.getToolBar("Play").isVisible());
        Program.menu("Window", "Lock Toolbars");
        // Locking makes toolbars unfloatable, checked here on File.
        assertTrue(SignalToolBars.isLocked());
        JToolBar file = SignalToolBars.getToolBar("File");
        assertFalse(file.isFloatable());
    }

    @Test
    void aboutShowsTheProgramAndItsBuild() throws Exception {
        Program.menuLater("Help", "About");
        JDialog dialog = Program.waitDialog("About Raven");
        // The dialog's texts are the failure message, so a failure shows what the dialog did say.
        assertTrue(Program.texts(dialog).contains(app.raven.Application.getVersion()), Program.texts(dialog));
        Program.edt(() -> Program.find(dialog, "Close").doClick());
    }
}

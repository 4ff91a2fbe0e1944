/*
 * Starts the program once against a local HTTP server that records each request as method, path
 * and URL-decoded body, with preference lines pointing the update check and the bug-report poster
 * at that server. Each test then polls the recorded requests or the dialogs Program has noticed.
 * The tests cover the update request made at start, the window icon picked by a preference, and a
 * report posted from the feedback form after an uncaught exception on the event thread. The last
 * test stops the server, so no request can reach it afterwards.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The preferences file read at start, and bug reports posted to a server on this machine.
 */
class ErrorReportTest {
    static HttpServer server;
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            // Every path gets the same 200 reply with this body, so update checks and reports are
            // answered alike.
            byte[] body = "build=0\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Program.start writes these lines after its own raven.updates.automatic=false line, so
        // the file holds both values for that key.
        Program.start(new String[0], "raven.updates.automatic=true", "raven.updates.url=" + address + "/updates",
            "raven.bugReport.url=" + address + "/report", "raven.ui.icon=head");
    }

    @Test
    void theUpdatesKeyOfThePreferencesFileStartsTheUpdateCheck() throws Exception {
        // waitFor polls about 15 s, 150 times at 100 ms, and fails with the dialogs seen so far.
        Program.waitFor("the update check at start", () -> requests.stream().anyMatch(r -> r.startsWith("GET /updates")));
        // The server offers nothing newer, so the start says nothing about it.
        assertTrue(Program.seen.stream().noneMatch(d -> d.contains("Update")), Program.seen.toString());
    }

    @Test
    void theIconKeyPicksTheWindowIcon() throws Exception {
        // The placeholder head icon is a darker grey than the flying one, the default.
        java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Drawing into a 16 by 16 RGB image flattens the icon so that its centre pixel can be
        // compared; the mask drops the top byte.
        icon.getGraphics().drawImage(new javax.swing.ImageIcon(MainFrame.getInstance().getIconImage()).getImage(), 0, 0, null);
        assertEquals(0xc0c0c0, icon.getRGB(8, 8) & 0xffffff);
    }

    @Test
    void anErrorOnTheEventThreadLeadsToTheFeedbackFormWhichPostsIt() throws Exception {
        // The rule is added before the exception so that the watcher answers the error dialog as
        // soon as it shows.
        Program.press("Unrecoverable Error", "Yes");
        // Thrown inside invokeLater, the exception reaches the event thread uncaught, away from
        // the test thread.
        SwingUtilities.invokeLater(() -> {
            throw new IllegalStateException("something broke");
        });
        JDialog form = Program.waitDialog("Bug Report");
        // Setting the address and clicking Send in one event-thread task makes sure the field is
        // filled before the send starts.
        Program.edt(() -> {
            ((JTextField) Program.find(form, JTextField.class)).setText("user@example.org");
            Program.find(form, "Send").doClick();
        });
        Program.waitFor("the report", () -> requests.stream().anyMatch(r -> r.startsWith("POST /report")));
        // The URL decoding done by the handler is what lets the plain substrings below match.
        String report = requests.stream().filter(r -> r.startsWith("POST /report")).findFirst().get();
        assertTrue(report.contains("user_email=user@example.org"), report);
        assertTrue(report.contains("IllegalStateException: something broke"), report);
        assertTrue(report.contains("os=" + System.getProperty("os.name")), report);
        assertTrue(!form.isShowing());
        // With the server gone, the form says that it could not send and stays open.
        server.stop(0);
        // The watcher answers the send-failure's Error dialog with OK; rules are tried in the
        // order added.
        Program.press("Error", "OK");
        // menuLater keeps this thread free to wait for the form while the click runs on the event
        // thread.
        Program.menuLater("File", "Send Bug Report");
        JDialog again = Program.waitDialog("Bug Report");
        Program.edt(() -> Program.find(again, "Send").doClick());
        Program.waitFor("the failure", () -> Program.saw("The bug report could not be sent."));
        assertTrue(again.isShowing());
        Program.edt(() -> Program.find(again, "Cancel").doClick());
        // Only the first report reached the server; the second Send came after the stop.
        assertEquals(1, requests.stream().filter(r -> r.startsWith("POST")).count());
    }
}

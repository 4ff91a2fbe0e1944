/*
 * Drives the program as a user would. start deletes two state files, writes the preferences file,
 * adds rules for the startup dialogs, starts a daemon watcher thread and calls Application.main.
 * The watcher checks showing dialogs every 100 ms, records each distinct "title: texts" in seen,
 * and clicks the button of the first rule whose title part and enabled button match. Tests change
 * rules with press and forget, check seen with saw, poll with waitFor and run code on the event
 * thread with edt; sound and tone build the input files. rules and seen are static copy-on-write
 * lists, so they last across starts in one JVM and can be read while the watcher adds to them.
 */
package app.raven.ui;

import app.raven.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as its user does, through the demo start (Run Demo, the demo
 * notice's OK, accepting the trial licence), and answers its dialogs by the rules a test gives.
 */
public final class Program {
    /** Title part and button text: the button is pressed wherever such a dialog shows. */
    private static final List<String[]> rules = new CopyOnWriteArrayList<>();
    /** Every dialog that showed, as "title: texts". */
    public static final List<String> seen = new CopyOnWriteArrayList<>();

    private Program() {
    }

    /** Starts the program with the given arguments and preference lines; returns its main window. */
    public static MainFrame start(String[] args, String... preferences) throws Exception {
        // Removes these two files from the working directory before each start.
        for (String name : new String[] {".RavenLiteState", "RavenAcceptance"})
            new File(name).delete();
        // The file is rewritten on each start, so preferences from an earlier start do not carry
        // over.
        try (FileWriter out = new FileWriter("RavenPreferences.txt")) {
            out.write("raven.updates.automatic=false\n");
            for (String line : preferences)
                out.write(line + "\n");
        }
        // Added before main, since these dialogs show while it runs; each start adds them again,
        // and the first matching rule in list order wins.
        press("Registration", "Run Demo");
        press("Demo", "OK");
        press("License Agreement", "Accept");
        press("QuickTime Not Detected", "Just Run Raven");
        // A daemon thread does not keep the JVM alive; each call to start runs one more watcher.
        Thread watcher = new Thread(Program::watch, "dialog watcher");
        watcher.setDaemon(true);
        watcher.start();
        Application.main(args);
        // Lets events queued during start finish before the main window is returned.
        idle();
        return MainFrame.getInstance();
    }

    /** Makes Java Sound's default device ALSA's file plugin: it plays to OUT.raw and records IN.raw. */
    public static File soundDevice() throws IOException {
        File home = new File(System.getenv("HOME"));
        home.mkdirs();
        try (FileWriter out = new FileWriter(new File(home, ".asoundrc"))) {
            // The plug converts to 16-bit little-endian 44.1 kHz stereo for the file plugin, which
            // writes OUT.raw, reads IN.raw and passes on to the null device; the mixer control is
            // null too.
            out.write("pcm.!default { type plug slave.pcm { type file slave.pcm null file \"" + home + "/OUT.raw\" "
                + "infile \"" + home + "/IN.raw\" format raw } slave.format S16_LE slave.rate 44100 slave.channels 2 }\n"
                + "ctl.!default { type null }\n");
        }
        return home;
    }

    public static void press(String titlePart, String button) {
        // Rules are tried in the order added, so an earlier rule whose title part also matches
        // takes precedence.
        rules.add(new String[] {titlePart, button});
    }

    /** Stops answering dialogs of that title. */
    public static void forget(String titlePart) {
        // Matches the title part exactly and removes every rule with it.
        rules.removeIf(rule -> rule[0].equals(titlePart));
    }

    private static void watch() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Interrupting the watcher ends its loop.
                return;
            }
            for (Window window : Window.getWindows()) {
                // Frames and dialogs that are not showing are skipped.
                if (!window.isShowing() || !(window instanceof Dialog))
                    continue;
                String title = String.valueOf(((Dialog) window).getTitle());
                String entry = title + ": " + texts(window);
                // One entry per distinct title and text, so a dialog that shows for many polls is
                // recorded once.
                if (!seen.contains(entry))
                    seen.add(entry);
                for (String[] rule : rules) {
                    AbstractButton button = find(window, rule[1]);
                    // A rule whose title matches but whose button is missing or disabled falls
                    // through to the next rule.
                    if (title.contains(rule[0]) && button != null && button.isEnabled()) {
                        // The click runs on the event thread; break stops after the first matching
                        // rule.
                        SwingUtilities.invokeLater(button::doClick);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks components depth first, adding trimmed label text and text-area text with newlines
     * turned into spaces, each followed by a space. Other containers are searched recursively,
     * including labels with no text.
     */
    static String texts(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel && ((JLabel) c).getText() != null)
                text.append(((JLabel) c).getText().trim()).append(' ');
            else if (c instanceof JTextArea)
                text.append(((JTextArea) c).getText().replace('\n', ' ')).append(' ');
            else if (c instanceof Container)
                text.append(texts((Container) c));
        }
        return text.toString();
    }

    /**
     * Depth first by exact button text; returns the first match in component order, or null.
     */
    static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton found = find((Container) c, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Whether a dialog whose title and texts hold the given part showed. */
    public static boolean saw(String part) {
        // Substring match over the title and texts together.
        return seen.stream().anyMatch(entry -> entry.contains(part));
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 150 checks 100 ms apart, about 15 s, then one last check that decides the outcome.
        for (int i = 0; i != 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        if (!condition.getAsBoolean())
            throw new AssertionError("Timed out waiting for " + what + "; dialogs seen: " + seen);
    }

    public static void idle() throws Exception {
        // The sleep gives other threads time to post events, and the empty invokeAndWait returns
        // only after everything queued before it has run.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
    }

    public static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    public static <T> T edt(Callable<T> action) throws Exception {
        // Arrays carry the result and failure out of the lambda.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = action.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Chooses a menu item of the main window, by the start of its text, and waits for it. */
    static void menu(String menu, String item) throws Exception {
        // doClick runs before edt returns, so an item that opens a modal dialog would block here;
        // such items go through menuLater.
        edt(() -> menuItem(menu, item).doClick());
        idle();
    }

    /** Chooses a menu item without waiting, for items that open a dialog the test answers. */
    static void menuLater(String menu, String item) throws Exception {
        JMenuItem found = edt(() -> menuItem(menu, item));
        // Found on the event thread, then clicked later so that the caller can answer what the
        // click opens.
        SwingUtilities.invokeLater(found::doClick);
    }

    static JMenuItem menuItem(String menu, String item) {
        for (int i = 0; i != MainFrame.getInstance().getJMenuBar().getMenuCount(); i++) {
            JMenu m = MainFrame.getInstance().getJMenuBar().getMenu(i);
            // The first item in order whose text starts with the given text wins; the null checks
            // skip separators, for which getItem returns null.
            for (int j = 0; m != null && m.getText().equals(menu) && j != m.getItemCount(); j++)
                if (m.getItem(j) != null && m.getItem(j).getText().startsWith(item))
                    return m.getItem(j);
        }
        throw new IllegalArgumentException("No menu item " + menu + " > " + item);
    }

    /** Waits for a file chooser, then chooses the file (and format, if given) in it. */
    static void choose(File file, String format) throws Exception {
        JFileChooser[] chooser = new JFileChooser[1];
        // The lambda stores the chooser it finds as it polls.
        waitFor("a file chooser", () -> (chooser[0] = findChooser()) != null);
        edt(() -> {
            chooser[0].setSelectedFile(file);
            // Picks the item whose text equals the format in every combo box among the accessory's
            // direct components.
            if (format != null && chooser[0].getAccessory() != null)
                for (Component c : chooser[0].getAccessory().getComponents())
                    if (c instanceof javax.swing.JComboBox) {
                        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) c;
                        for (int i = 0; i != box.getItemCount(); i++)
                            if (String.valueOf(box.getItemAt(i)).equals(format))
                                box.setSelectedIndex(i);
                    }
            // Approves as if the user had clicked the approve button.
            chooser[0].approveSelection();
        });
        idle();
    }

    private static JFileChooser findChooser() {
        for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof Dialog && find((Container) window, JFileChooser.class) != null)
                return (JFileChooser) find((Container) window, JFileChooser.class);
        return null;
    }

    /** Writes a 16-bit sound file of the given frames, one row per channel, in -1 to 1. */
    public static File sound(String name, AudioFileFormat.Type type, float rate, double[][] frames) throws IOException {
        // AIFF gets big-endian samples, and every other type gets little-endian.
        boolean bigEndian = type == AudioFileFormat.Type.AIFF;
        // Two bytes a sample per channel; every row must be at least as long as the first, or its
        // index runs past the end.
        ByteBuffer bytes = ByteBuffer.allocate(frames.length * frames[0].length * 2)
            .order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i != frames[0].length; i++)
            for (double[] channel : frames)
                bytes.putShort((short) Math.round(channel[i] * 32767));
        AudioFormat format = new AudioFormat(rate, 16, frames.length, true, bigEndian);
        File file = new File(name).getAbsoluteFile();
        // The stream length is given in frames, the length of one channel row.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, frames[0].length),
            type, file);
        return file;
    }

    /** A tone of the given frequency between two times, silence elsewhere. */
    public static double[] tone(float rate, double seconds, double frequency, double from, double to) {
        // 44100 Hz for 3 s gives 132300 samples.
        double[] samples = new double[(int) Math.round(rate * seconds)];
        for (int i = 0; i != samples.length; i++) {
            double t = i / rate;
            // Amplitude 0.5; from is included and to is excluded.
            samples[i] = t >= from && t < to ? 0.5 * Math.sin(2 * Math.PI * frequency * t) : 0;
        }
        return samples;
    }

    static JDialog waitDialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        // When several dialogs have that title, the last one in Window.getWindows order is kept.
        Program.waitFor(title, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    static Component find(Container container, Class<?> type) {
        for (Component c : container.getComponents()) {
            // Buttons are excluded, so asking for a type that buttons share skips them; returns
            // the first other match depth first.
            if (type.isInstance(c) && !(c instanceof AbstractButton))
                return c;
            if (c instanceof Container && find((Container) c, type) != null)
                return find((Container) c, type);
        }
        return null;
    }
}

/*
 * Holds the application-wide static state and helpers: optional audio library detection, operating
 * system detection, image and key-stroke lookup, preference key prefixing, launch, restart and
 * exit. Static initialisers probe the classpath for the Tritonus, MP3 and FLAC readers, then load
 * saved state, all before any method can run. Startup is initialize() followed by main(). main()
 * does not call initialize() itself and exits with an error if it has not run. main() then builds
 * the main frame, gives it to the dialogs as their parent, shows it, checks for updates and opens
 * files. Both quit() and a confirmed restart end in exitNow(), which saves state before the
 * process exits.
 */
package app.raven;

import clo.brp.error.ErrorLog;
import clo.brp.event.ModelListener;
import clo.brp.exception.ExceptionHandler;
import clo.brp.raven.ui.AboutDialog;
import clo.brp.raven.ui.AmplifyDialog;
import clo.brp.raven.ui.CDChooserDialog;
import clo.brp.raven.ui.ChannelSelectionDialog;
import clo.brp.raven.ui.InputDeviceSelectionDialog;
import clo.brp.raven.ui.MainFrame;
import clo.brp.raven.ui.RegistrationDialog;
import clo.brp.raven.ui.SplashScreen;
import clo.brp.ui.ProxyDialog;
import audio.util.DemoSaveGuard;
import audio.util.LicenseState;
import audio.util.MemoryManager;
import audio.util.MemoryStats;
import audio.util.PreferenceUtil;
import audio.util.TextFormat;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class Application {

    /**
     * Display name used in dialogs, in the error log and in the restart messages.
     */
    public static String getAppName() {
        return "Raven Lite";
    }

    /**
     * Identifier used below to build the Mac OS package name and, in FixesLibrary, the name of the
     * fixes jar.
     */
    public static String getAppId() {
        return "RavenLite";
    }

    // Lite colors
    private static final Color highlightColor = new Color(0.8f, 0.8f, 1.0f);
    private static final Color yellowColor = new Color(1.0f, 1.0f, 0.5f);

    /**
     * Platform menu accelerator modifier, Control on Windows and Linux and Command on Mac OS, read
     * once when the class loads; every key stroke built below includes it.
     */
    private static final int menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Stays false until initQuickTimeAndAudio opens a QuickTime session; exitNow reads it to
     * decide whether QuickTime must be closed.
     */
    private static boolean quicktimeAvailable = false;
    private static boolean flacAvailable = false;
    /**
     * Set by the static probe below and set again by initQuickTimeAndAudio.
     */
    private static boolean tritonusAvailable = false;
    private static boolean mp3Available = false;
    private static boolean registered = false;

    static {
        // Each probe only loads a class by name; a ClassNotFoundException marks that library as
        // missing without stopping class initialisation.
        try {
            Class.forName("org.tritonus.share.sampled.TAudioFormat");
            System.out.println("Tritonus is Available");
            tritonusAvailable = true;
        } catch (Exception e) {
            System.out.println("Tritonus is NOT Available");
            tritonusAvailable = false;
        }

        try {
            Class.forName("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader");
            System.out.println("JavaZoom Mp3 is Available");
            mp3Available = true;
        } catch (Exception e) {
            System.out.println("JavaZoom Mp3 is NOT Available");
            mp3Available = false;
        }

        // If candidate JRE is greater or equal to required, accept as valid
        try {
            // The FLAC reader class must be present and the runtime new enough; either failure
            // lands in the catch and leaves FLAC unavailable.
            Class.forName("org.kc7bfi.jflac.sound.spi.FlacAudioFileReader");
            String requiredVersion = "1.5";
            StringTokenizer rvt = new StringTokenizer(requiredVersion, ".");
            StringTokenizer ivt = new StringTokenizer(System.getProperty("java.specification.version"), ".");
            // Compares the running specification version with "1.5" token by token over the
            // shorter of the two. For "1.8" the pairs are 1 against 1 and 8 against 5, and neither
            // side is smaller, so FLAC is accepted. A smaller token throws, and the catch turns
            // that into unavailable.
            for (int i = 0, n = Math.min(ivt.countTokens(), rvt.countTokens()); i != n; i++)
                if (Integer.parseInt(ivt.nextToken()) < Integer.parseInt(rvt.nextToken()))
                    throw new Exception("JRE " + System.getProperty("java.vm.version") + " is unsupported for flac");
            System.out.println("Flac is Available");
            flacAvailable = true;
        } catch (Exception e) {
            System.out.println("Flac is NOT Available");
            flacAvailable = false;
        }
    }

    public static boolean isTritonusAvailable() {
        return tritonusAvailable;
    }

    public static boolean isFlacAvailable() {
        return flacAvailable;
    }

    public static boolean isMp3Available() {
        return mp3Available;
    }

    private static String version = "1.0";

    public static String getVersion() {
        return version;
    }

    public static final int getMajorVersion() {
        return 1;
    }

    public static final int getMinorVersion() {
        return 0;
    }

    public static String getIconName() {
        // Reads raven.ui.icon. Only the value "head" picks the head icon; any other value,
        // including the default "body", picks the flying one.
        return PreferenceUtil.getString(prefixKey("ui.icon"), "body").equals("head")
                ? "RavenHead16.gif" : "RavenFlying16.gif";
    }

    public static String getSplashImageName() {
        // The first matching system wins, and any system not recognised gets the generic splash
        // image.
        if (isWindows()) {
            return "RavenSplashWin.gif";
        } else if (isMacOs()) {
            return "RavenSplashMac.gif";
        } else if (isLinux()) {
            return "RavenSplashLinux.gif";
        } else {
            return "RavenSplash.gif";
        }
    }

    public static String getSplashName() {
        return getSplashImageName();
    }

    public static String getImageDirectory() {
        return "clo/brp/raven/ui/images/";
    }

    public static URL loadImageUrl(String imageName) {
        // Looks the image up through the system class loader, so images must sit on the classpath
        // under getImageDirectory(). A miss is logged and null is returned, and loadIcon and
        // loadImage pass that null on instead of throwing.
        URL url = ClassLoader.getSystemResource(getImageDirectory() + imageName);
        if (url == null) {
            ErrorLog.logError("Image file \"" + imageName + "\" not found"
                    + " in directory \"" + getImageDirectory() + "\".");
        }
        return url;
    }

    public static Icon loadIcon(String iconName) {
        URL url = loadImageUrl(iconName);
        return (url == null) ? null : new ImageIcon(url);
    }

    public static Image loadImage(String imageName) {
        URL url = loadImageUrl(imageName);
        return (url == null) ? null : new ImageIcon(url).getImage();
    }

    //--------------------------------------------------------------------------
    // Some Key Strokes
    //
    public static Color getHighlightColor() {
        return highlightColor;
    }

    public static Color getYellowColor() {
        return yellowColor;
    }

    public static KeyStroke getKeyStroke(int virtualKey) {
        return createKeyStroke(virtualKey, false);
    }

    public static KeyStroke createKeyStroke(int virtualKey, boolean withShift) {
        // Example: getKeyStroke(KeyEvent.VK_C) gives Ctrl+C on Windows or Command+C on Mac OS;
        // with withShift true the Shift mask is OR-ed in as well.
        int modifiers = menuShortcutMask | (withShift ? KeyEvent.SHIFT_MASK : 0);

        return KeyStroke.getKeyStroke(virtualKey, modifiers);
    }

    /**
     * These key strokes are built during class initialisation after menuShortcutMask, because
     * static fields initialise in textual order.
     */
    private static final KeyStroke aboutKeyStroke =
            createKeyStroke(KeyEvent.VK_C, false);
    private static final KeyStroke exitKeyStroke =
            createKeyStroke(KeyEvent.VK_X, false);
    private static final KeyStroke pasteKeyStroke =
            createKeyStroke(KeyEvent.VK_V, false);

    public static KeyStroke getAboutKeyStroke() {
        return aboutKeyStroke;
    }

    public static KeyStroke getExitKeyStroke() {
        return exitKeyStroke;
    }

    public static KeyStroke getPasteKeyStroke() {
        return pasteKeyStroke;
    }

    public static boolean isQuicktimeAvailable() {
        return quicktimeAvailable;
    }

    //--------------------------------------------------------------------------
    // Application preferences are preceded with the prefix "raven.".
    public static String prefixKey(String key) {
        // Example: prefixKey("ui.icon") returns "raven.ui.icon"; every preference read in this
        // class goes through it.
        return "raven." + key;
    }

    //--------------------------------------------------------------------------
    // Raven application entry point
    //
    private static boolean initialized = false;
    private static final GregorianCalendar buildDate = new GregorianCalendar(2003, 9, 1, 12, 0, 0);

    static {
        // Runs when the class first loads, so saved state is read before main or any other method.
        // A failed load is only reported on the console, and startup continues.
        if (!AppState.load())
            System.out.println("Error loading previous application config");
        DemoSaveGuard.initUi();
    }

    public static void main(String[] args) {
        // Set first so any error logged during the rest of startup carries the application name.
        ErrorLog.setAppName(getAppName());

        // initialize() must already have run; otherwise the user sees an error and the process
        // exits with status -1.
        if (!Application.initialized) {
            JOptionPane.showMessageDialog(null,
                    "" + TextFormat.quote(getAppName()) + " could not be initialized.\n"
                            + "Make sure you have all of the necessary files.",
                    "Initialization error",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        // Create the ui
        MainFrame frame = MainFrame.getInstance();

        // Initialize modal dialogs with the main frame as their parent
        initExceptionHandler(frame);
        AmplifyDialog.setParentFrame(frame);
        AboutDialog.setParentFrame(frame);
        RegistrationDialog.setParentFrame(frame);
        MemoryManager.setParentFrame(frame);
        LicenseState.setParentFrame(frame);
        MemoryStats.initialize();
        ProxyDialog.setParentFrame(frame);
        CDChooserDialog.setParentFrame(frame);
        ChannelSelectionDialog.setParentFrame(frame);
        InputDeviceSelectionDialog.setParentFrame(frame);

        // Saved proxy settings are applied before checkForUpdates below runs.
        ProxyDialog.loadAndApplySettings();

        // UI is created, put it on the screen
        frame.addModelListener((ModelListener) MemoryManager.getInstance());
        // The frame is shown before the splash screen is hidden, so the screen is never left with
        // neither of them.
        frame.setVisible(true);
        SplashScreen.getInstance().setVisible(false);

        // Check for updates
        checkForUpdates();

        frame.restoreSettings();

        // On Mac OS, files to open arrive as open-file events through MacAppListener, so the args
        // array is only scanned on other systems.
        if (Application.isMacOs()) {
            MacAppListener.registerMacListener();
        } else {
            // If Raven was launched with some file args, open them
            openCommandLineFiles(args);
        }
    }

    /**
     * Set through setUpdateCheckForced. When true, the update check runs even if the
     * automatic-updates preference is off.
     */
    private static boolean updateCheckForced;

    private static void checkForUpdates() {
        // The automatic-updates preference defaults to true when it is not set.
        boolean automatic =
                PreferenceUtil.getBoolean(Application.prefixKey("updates.automatic"), true);
        // The main frame's quiet flag is passed through as the first argument of the update check.
        boolean memory = MainFrame.getInstance().isUpdateCheckQuiet();
        if (updateCheckForced) {
            LicenseState.getInstance().checkForUpdates(memory, false, false);
        } else if (automatic) {
            LicenseState.getInstance().checkForUpdates(memory, false, false);
        }
    }

    public static void initialize() {
        // The flag is set before any work is done, so a second or nested call returns at once and
        // the setup below runs only once per process.
        if (initialized) return;	// Already initialized
        initialized = true;		// We're gonna do it

        // The Mac OS properties are set here, before main creates the main frame, so that they are
        // in place when its windows and menus are created.
        configureMacOs();

        // Load in default preferences.
        PreferenceUtil.loadDefaults("RavenPreferences.txt");
    }

    private static void configureMacOs() {
        if (Application.isMacOs()) {
            System.setProperty("apple.awt.window.position.forceSafeProgrammaticPositioning", "false");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.showGrowBox", "true");
        }
    }

    // If Raven was launched with a list of file names on the command line,
    // then open them now.
    private static void openCommandLineFiles(String[] args) {
        // Arguments are joined with spaces until the joined text names an existing regular file,
        // so a path with spaces that was split across several arguments still opens. Example: for
        // the args "My" and "Song.wav", the loop tries "My" and then "My Song.wav"; if that file
        // exists it opens, and the buffer resets to empty for the next file.
        String filePath = "";
        MainFrame frame = MainFrame.getInstance();
        File file = null;

        for (int i = 0; i != args.length; ++i) {
            filePath += args[i];

            file = new File(filePath);
            // Directories are never opened; an existing directory name keeps accumulating like a
            // missing file.
            if (file.exists() && !file.isDirectory()) {
                frame.openFiles(new File[]{file}, true);
                filePath = "";
            } else {
                filePath += " ";
            }
        }

        // Give warning if last file isn't found
        if (file != null && !file.exists()) {
            // Only the last attempted path is reported. When args is empty, file is null and no
            // dialog appears. The trailing space that the loop appended is removed before the name
            // is shown.
            int length = filePath.length();
            if (filePath.charAt(length - 1) == ' ') {
                filePath = filePath.substring(0, length - 1);
            }
            JOptionPane.showMessageDialog(frame,
                    "The file name passed on the command line\n"
                            + "could not be found.  The input file name was\n\n"
                            + TextFormat.quote(filePath) + "\n\n"
                            + "so the full path of this file was taken to be\n\n"
                            + TextFormat.quote(file.getAbsolutePath()) + ".\n\n"
                            + "Please correct the file name and try again.",
                    "File not found",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void initExceptionHandler(MainFrame frame) {
        // Setting raven.debug.exceptions to true skips the handler, so uncaught event-thread
        // exceptions fall back to the default console output.
        if (!PreferenceUtil.getBoolean(prefixKey("debug.exceptions"), false))
            ExceptionHandler.init(frame);
    }

    // return the java specification version
    public static String getJavaSpecVersion() {
        return System.getProperties().getProperty("java.specification.version");
    }

    // return the os name
    public static String getOsName() {
        return System.getProperties().getProperty("os.name");
    }

    // return true if we are running under windows
    public static boolean isWindows() {
        // Prefix match on os.name, so any Windows version counts.
        return getOsName().startsWith("Windows");
    }

    // return true if we are running under windows 9x
    public static boolean isWindows9x() {
        // Matches names such as "Windows 95" and "Windows 98". The match is case sensitive, unlike
        // isWindowsMe.
        if (getOsName().startsWith("Windows 9")) {
            return true;
        } else {
            return false;
        }
    }

    // return true if we are running under windows me
    public static boolean isWindowsMe() {
        if (getOsName().toUpperCase().startsWith("WINDOWS ME")) {
            return true;
        } else {
            return false;
        }
    }

    // return true if we are running under mac os
    public static boolean isMacOs() {
        // Requires the exact name "Mac OS X"; any other spelling counts as not Mac OS.
        return getOsName().equals("Mac OS X");
    }

    // return true if we are running under linux
    public static boolean isLinux() {
        // Case-insensitive substring match, so "Linux" anywhere in os.name qualifies.
        if (getOsName().toUpperCase().indexOf("LINUX") != -1) {
            return true;
        } else {
            return false;
        }
    }

    //-------------------------------------------------------------------------
    // Quit
    //
    public static void quit() {
        // Exits only if the main frame's confirmExit returns true; otherwise quit returns and the
        // application keeps running.
        if (MainFrame.getInstance().confirmExit()) {
            exitNow();
        }
    }

    private static void exitNow() {
        // State is saved first. A failed save is only printed, and the exit still goes ahead.
        if (!AppState.save())
            System.out.println("Unable to save application configuration.");
        // QuickTime is closed only if initQuickTimeAndAudio opened it.
        if (isQuicktimeAvailable()) {
            QuickTimeManager.close();
        }
        System.exit(0);
    }

    //-------------------------------------------------------------------------
    // Paths of important files for update/readme install
    //
    // Returns the path of the Info.plist file inside the .app folder on Mac OS X.
    public static String getMacInfoPlistPath() {
        // The path is relative to the working directory and depends on getLauncherName, so it
        // points into whichever package that method chose.
        return "./" + getLauncherName() + "/Contents/Info.plist";
    }

    // Returns the path to the launcher's lax file.
    public static String getLauncherLaxPath() {
        return "./RavenLiteLauncher.lax";
    }

    public static String getConsoleBatPath() {
        return "./RavenLiteConsole.bat";
    }

    static private String launcherName = null;

    static private String appPackageName = getAppId() + ".app";

    public static String getLauncherName() {
        if (isMacOs()) {
            // On Mac OS the package name is chosen once and cached. A package under the current
            // name in the working directory wins if present; otherwise the older fixed name is
            // used. Other systems return a fixed launcher name on each call, without caching.
            if (launcherName == null) {
                // Try the new package name first.
                if (new File("./" + appPackageName).exists()) {
                    launcherName = appPackageName;
                    System.out.println("Use new launcher name: " + appPackageName);
                } else {
                    launcherName = "Raven Lite 1.0.app";
                    System.out.println("Use old launcher name: " + launcherName);
                }
            }
            return launcherName;
        } else if (isLinux()) {
            return "RavenLiteLauncher";
        } else {
            return "RavenLiteLauncher.exe";
        }
    }

    public static String getMacResourcesDir() {
        if (isMacOs()) {
            return "./" + getLauncherName() + "/Contents/Resources/Java/";
        } else {
            return "./";
        }
    }

    public static String getUsersGuideName() {
        return "RavenLite10UsersGuide.pdf";
    }

    public static String getQuickStartName() {
        return "RavenLiteQuickStartGuide.pdf";
    }

    private static String documentationPath;  // Cache in case people call us a lot.

    public static String getDocumentationPath() {
        // Computed once from raven.documentation.path, which defaults to "./Documentation", and
        // then cached, so later changes to that preference are not seen. A slash is appended
        // unless the path already ends in "/" or the platform separator, so "./Documentation"
        // becomes "./Documentation/".
        if (documentationPath == null) {
            documentationPath = PreferenceUtil.getString(prefixKey("documentation.path"), "./Documentation");
            if (!documentationPath.endsWith("/") && !documentationPath.endsWith(java.io.File.separator)) {
                documentationPath += "/";
            }
        }
        return documentationPath;
    }

    /**
     * Mac OS only shows a notice. Elsewhere, a Yes answer asks to confirm the exit, then starts a
     * new copy and exits, and System.exit ends the process before the finally block runs.
     */
    public static void showRestartRequired(String restartReason, boolean shouldExitSoundWindows) {
        // An empty title means no warning dialog is shown; only the two failure branches below set
        // one.
        String dialogTitle = "";
        MainFrame parentFrame = MainFrame.getInstance();
        String dialogBody = restartReason + "\n\n"
                + "To activate the changes, you must restart "
                + getAppName() + ".";

        if (Application.isMacOs()) {
            // Instead of restarting the application, we show a message.
            JOptionPane.showMessageDialog(parentFrame,
                    dialogBody,
                    "Restart Required To Activate Changes",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            dialogBody += "\n" + "Would you like to restart now?";

            if (JOptionPane.showConfirmDialog(parentFrame, dialogBody,
                    "Restart " + getAppName() + "?",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)
                    == JOptionPane.YES_OPTION) {
                // Restart.
                try {
                    // When shouldExitSoundWindows is true, the sound windows must close first. If
                    // closeSoundWindows returns false, no restart happens and the warning below is
                    // prepared instead.
                    if (!shouldExitSoundWindows || parentFrame.closeSoundWindows()) {
                        // If the user declines the exit confirmation, nothing is launched and no
                        // warning is shown, because dialogTitle stays empty.
                        if (parentFrame.confirmExit()) {
                            // Starts the launcher in the working directory as a new process before
                            // this one exits. Linux runs it directly, and other systems go through
                            // openFile.
                            String launcherPath = "." + File.separator + Application.getLauncherName();
                            if (isLinux()) {
                                Runtime.getRuntime().exec(launcherPath);
                            } else {
                                Application.openFile(launcherPath);
                            }
                            exitNow();
                        }
                    } else {
                        dialogTitle = "Could not exit from Raven";
                        dialogBody = "Raven will not restart because a sound\n" +
                                "window could not be closed.\n" +
                                "Please save your data and exit Raven.";
                    }
                } catch (Exception ignored) {
                    // Ignore (and log).
                    System.out.println(ignored.getMessage());
                    // Any failure to launch, such as an IOException from exec, is reported here
                    // instead of propagating.
                    dialogTitle = "Could not automatically restart Raven";
                    dialogBody = "Raven could not restart itself automatically.\n" +
                            "Please exit and restart Raven.";
                } finally {
                    // Re-shows the main frame, then shows the warning only if one of the failure
                    // branches set a title.
                    parentFrame.setVisible(true);
                    if (dialogTitle.length() != 0)
                        JOptionPane.showMessageDialog(parentFrame, dialogBody, dialogTitle,
                                JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    public static void openFile(String fileName) throws IOException {
        if (Application.isMacOs()) {
            // Each branch hands the name to a platform command that opens it with its associated
            // program; an exec failure propagates to the caller as an IOException.
            Runtime.getRuntime().exec(new String[]{"open", fileName});
        } else if (Application.isWindows()) {
            if (Application.isWindows9x() || Application.isWindowsMe()) {
                // This might work instead of some problematic cmd.exe args.
                Runtime.getRuntime().exec(new String[]{"start", fileName});
            } else {
                // The empty quoted argument fills the window-title slot of start, so a quoted file
                // name is not taken as the title.
                Runtime.getRuntime().exec(new String[]{
                        "cmd.exe", "/c", "start", "\"\"", fileName});
            }
        } else if (Application.isLinux()) {
            // This might work...
            Runtime.getRuntime().exec(new String[]{"gnome-open", fileName});
        } else {
            // On systems not recognised, the name itself is run as a command.
            Runtime.getRuntime().exec(fileName);
        }
    }

    /**
     * checkForUpdates is only called from main, so this must be set before main reaches the update
     * check for it to have any effect at startup.
     */
    public static void setUpdateCheckForced(boolean f) {
        updateCheckForced = f;
    }

    public static void openWebSite(String stringURL) {
        String address = stringURL;
        if (Application.isWindows()) {
            // On Windows the address is passed through TextFormat.quote before it reaches the
            // cmd.exe command in openFile.
            address = TextFormat.quote(address);
        }
        try {
            Application.openFile(address);
        } catch (Exception problem) {
            // A launch failure is printed and shown to the user, so this method never throws.
            System.out.println("Launch web site error: " + problem.getMessage());
            String title = "Unable to Display Web Site";
            String body = "Could not display the web site\n" + address + ".\n";
            JOptionPane.showMessageDialog(MainFrame.getInstance(), body, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void openHomePage() {
        openWebSite("http://www.audiolab.example/raven");
    }

    public static String getUpdatesUrl() {
        return "http://www.audiolab.example/RavenLite/Updates/RavenLiteUpdates.html";
    }

    public static String getForumUrl() {
        return "http://help.audiotools.example/forum/";
    }

    public static String getQuickTimeInstallUrl() {
        return "http://www.audiolab.example/RavenLite/QuickTimeInstall.html";
    }

    public static String getFreeSoundsUrl() {
        return "http://www.audiolab.example/library/search/freesounds.html";
    }

    public static String getExampleSoundsUrl() {
        return "http://www.audiolab.example/RavenLite/RavenLiteExampleSounds.html";
    }

    public static String getFeatureComparisonUrl() {
        return "http://www.audiolab.example/raven/RavenFeatures.html#FeatureComparison";
    }

    public static String getPricingUrl() {
        return "http://www.audiolab.example/raven/RavenPricing.html";
    }

    public static String getOrderUrl() {
        return "http://www.audiolab.example/OrderLiteRaven";
    }

    public static void setRegistered(boolean r) {
        registered = r;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void initQuickTimeAndAudio(Frame f) {
        // See if QuickTime classes/DLLs available.
        try {
            // Catching Error as well as Exception makes linkage failures, such as a missing native
            // library, count as unavailable instead of ending startup.
            Class.forName("quicktime.QTSession");
            // Initialize QT here
            quicktimeAvailable = QuickTimeManager.open();
        } catch (Exception e) {
            quicktimeAvailable = false;
        } catch (Error e) {
            quicktimeAvailable = false;
        }
        if (quicktimeAvailable) {
            System.out.println("Application: Quicktime initialized");
        } else {
            System.out.println("Application: Quicktime support NOT initialized");
        }

        try {
            // Tritonus is probed again here, replacing the result of the static initialiser, and
            // this probe also catches Error.
            Class.forName("org.tritonus.share.sampled.TAudioFormat");
            tritonusAvailable = true;
        } catch (Exception e) {
            tritonusAvailable = false;
        } catch (Error e) {
            tritonusAvailable = false;
        }

        if (tritonusAvailable) {
            System.out.println("Application: Tritonus available");
        } else {
            System.out.println("Application: Tritonus not available");
        }

        // Check for the OS we run on and see if the required audio engines are available.
        // If not, present a dialog defined by the OS.
        int quicktimeNeedsPrompted = 0;
        // Each system has its own minimum: Mac OS needs QuickTime, Windows needs QuickTime or
        // Tritonus, and Linux needs Tritonus. Other systems are never flagged.
        if (Application.isMacOs()) {
            if (!quicktimeAvailable) {
                quicktimeNeedsPrompted = 1;
            }
        } else if (Application.isWindows()) {
            if (!tritonusAvailable && !quicktimeAvailable) {
                quicktimeNeedsPrompted = 1;
            }
        } else if (Application.isLinux()) {
            if (!tritonusAvailable) {
                quicktimeNeedsPrompted = 1;
            }
        }
        if (quicktimeNeedsPrompted != 0) {
            // the user does not have basic support for audio
            if (Application.isMacOs()) {
                // show the Mac OS X specific message
                QuickTimeSupport.showQuickTimeUnavailable(f);
            } else if (Application.isWindows()) {
                // show the Windows message
                if (QuickTimeSupport.promptQuickTimeInstall(f)) {
                    // The install page opens only if promptQuickTimeInstall returns true.
                    openWebSite(getQuickTimeInstallUrl());
                }
            }
        }
    }

    // if we have IO support we return true
    public static boolean hasAnyAudioSupport() {
        // True with QuickTime alone, or with both the MP3 reader and Tritonus; FLAC availability
        // is not part of the test.
        return quicktimeAvailable || (mp3Available && tritonusAvailable);
    }
}

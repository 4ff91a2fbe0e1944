/*
 * Central static hub for the program. When the class loads it probes for the optional Tritonus,
 * JavaZoom MP3 and FLAC classes and loads saved preferences. The rest of the class supplies names,
 * paths, colors, key strokes and operating-system checks. main drives startup, but only after
 * initialize() has run; otherwise it shows an error and exits. The class also restarts and quits
 * the program, opens files and URLs through per-OS shell commands, and sets up QuickTime, whose
 * result feeds hasAnyAudioSupport. Static fields and blocks run in text order, so anything read
 * during class loading must be declared above its first use.
 */
package app.raven;

import app.error.ErrorReporter;
import clo.brp.exception.ExceptionHandler;
import app.event.TaskObserver;
import app.raven.ui.AboutDialog;
import app.raven.ui.AmplifyDialog;
import app.raven.ui.CDChooserDialog;
import app.raven.ui.ChannelSelectionDialog;
import app.raven.ui.InputDeviceSelectionDialog;
import app.raven.ui.MainFrame;
import app.raven.ui.RegistrationDialog;
import app.raven.ui.SplashScreen;
import clo.brp.ui.ProxyDialog;
import app.util.MemoryManager;
import app.util.TextFormat;
import app.util.HeapSizeManager;
import app.util.PropertyManager;
import app.util.DemoRestrictions;
import app.util.LicenseServer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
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
    public static String getAppName() {
        return "Raven Lite";
    }
    
    public static String getShortName() {
        return "RavenLite";
    }
    
    /**
     * Set only by initQuickTime, so it stays false until that method runs, and audio checks made
     * before then ignore QuickTime.
     */
    private static boolean quickTimeAvailable = false;
    /**
     * Written only through setUpdatesDisabled and read only through isUpdatesDisabled.
     */
    private static boolean updatesDisabled = false;
    private static boolean flacAvailable = false;
    private static boolean tritonusAvailable = false;
    private static boolean mp3Available = false;

    static {
        // Class.forName throws ClassNotFoundException when the library is absent, and the catch
        // turns that into false; either outcome is printed to the console.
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
            // FLAC needs both its decoder class and a new enough Java. The version is compared
            // against "1.5" one dot-separated number at a time: for "1.4" the first numbers tie at
            // 1, then 4 < 5 throws, and the catch marks FLAC unavailable.
            Class.forName("org.jflac.sound.spi.FlacAudioFileReader");
            String requiredVersion = "1.5";
            StringTokenizer rvt = new StringTokenizer(requiredVersion, ".");
            StringTokenizer ivt = new StringTokenizer(System.getProperty("java.specification.version"), ".");
            for (int i = 0, n = ivt.countTokens(); i != n; i++)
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

    // if we have IO support we return true
    public static boolean hasAnyAudioSupport() {
        // MP3 support counts only when Tritonus is also present, while an open QuickTime session
        // counts on its own.
        return quickTimeAvailable || (mp3Available && tritonusAvailable);
    }

    private static String version = "1.0";

    /**
     * This is not a compile-time constant, so it is computed during class loading. The key-stroke
     * fields further down call getKeyStroke, which reads this mask, so they depend on it being
     * declared above them.
     */
    private static final int menuShortcutMask =
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private static final Color lightBlue = new Color(0.80f, 0.80f, 1.0f);
    private static final Color highlightColor = new Color(1.0f, 1.0f, 0.5f);

    public static String getVersion() {
        return version;
    }
    
    public final static int getMajorVersion() {
        return 1;
    }
    
    public final static int getMinorVersion() {
        return 0;
    }
    
    public static String getToolbarIconName() {
        // Reads the preference "raven.ui.icon". Only the exact value "head" selects the head icon;
        // any other value, or no value, gives the flying-body icon.
        String name = PropertyManager.getString(getPrefKey("ui.icon"), "body");
        if (name.equals("head"))
            return "RavenHead16.gif";
        else
            return "RavenFlying16.gif";
    }

    public static String getSplashImageName() {
        if (isWindows())
            return "RavenSplashWin.gif";
        else if (isMacOs())
            return "RavenSplashMac.gif";
        else if (isLinux())
            return "RavenSplashLinux.gif";
        else
            return "RavenSplash.gif";
    }

    public static String getDefaultSplashName() {
        return getSplashImageName();
    }
    
    public static String getImagePath() {
        return "clo/brp/raven/ui/images/";
    }
    
    public static URL getImageUrl(String name) {
        // Looks the image up on the system class path under getImagePath(); for example
        // "RavenHead16.gif" becomes "clo/brp/raven/ui/images/RavenHead16.gif".
        URL url = ClassLoader.getSystemResource(getImagePath() + name);
        // A missing image is reported through ErrorReporter. If that call returns, null is handed
        // back, and getIcon and getImage2 pass the null on.
        if (url == null)
            ErrorReporter.throwInternalError(
                    "Image file \"" + name + "\" not found in directory \"" +
                    getImagePath() + "\".");
        return url;
    }

    public static Icon getIcon(String name) {
        URL url = getImageUrl(name);
        return url == null ? null : new ImageIcon(url);
    }

    public static Image getImage2(String name) {
        URL url = getImageUrl(name);
        return url == null ? null : new ImageIcon(url).getImage();
    }
    
    public static Color getInfoColor() {
        return lightBlue;
    }
    
    public static Color getHighlightColor() {
        return highlightColor;
    }
    
    public static KeyStroke getKeyStroke(int keyCode) {
        return getKeyStroke(keyCode, false);
    }
    
    /**
     * Always adds the platform's menu shortcut modifier, and shift adds SHIFT_MASK. For example,
     * getKeyStroke(KeyEvent.VK_V, true) means menu key plus Shift plus V.
     */
    public static KeyStroke getKeyStroke(int keyCode, boolean shift) {
        int mods = 0;
        
        if (shift)
            mods |= InputEvent.SHIFT_MASK;
        
        mods |= menuShortcutMask;
        
        return KeyStroke.getKeyStroke(keyCode, mods);
    }
    
    public static KeyStroke getCopyKeyStroke() {
        return copyKeyStroke;
    }
    
    public static KeyStroke getCutKeyStroke() {
        return cutKeyStroke;
    }
    
    public static KeyStroke getPasteKeyStroke() {
        return pasteKeyStroke;
    }
    
    public static boolean isQuickTimeAvailable() {
        return quickTimeAvailable;
    }
    
    /**
     * These must stay below menuShortcutMask. A static int read before its initializer runs is
     * still 0, so these key strokes would be built without the menu modifier.
     */
    private static final KeyStroke copyKeyStroke = getKeyStroke(KeyEvent.VK_C);
    private static final KeyStroke cutKeyStroke = getKeyStroke(KeyEvent.VK_X);
    private static final KeyStroke pasteKeyStroke =
            getKeyStroke(KeyEvent.VK_V);
    
    /**
     * Returns the preference key for the given name, in the form "raven.name"
     */
    public static String getPrefKey(String name) {
        return "raven." + name;
    }

    public static void main(String[] args) {
        // Set first so that any error reported during the startup steps below carries the
        // application name.
        ErrorReporter.setContext(getAppName());

        // main does not call initialize() itself. The launcher must run it beforehand, or the
        // program shows this message and stops with exit code -1.
        if (!initialized) {
            JOptionPane.showMessageDialog(null,
                    TextFormat.quote(getAppName()) + " could not be initialized.\n" +
                    "Make sure you have all of the necessary files.",
                    "Initialization error",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        MainFrame mainFrame = MainFrame.getInstance();

        initExceptionHandler(mainFrame);

        // set the owner (parent) frame for future dialogs
        AmplifyDialog.setOwnerFrame(mainFrame);
        AboutDialog.setOwnerFrame(mainFrame);
        RegistrationDialog.setParentFrame(mainFrame);
        MemoryManager.setParentFrame(mainFrame);
        LicenseServer.setParentFrame(mainFrame);

        HeapSizeManager.initialize();

        ProxyDialog.setParentFrame(mainFrame);
        CDChooserDialog.setOwnerFrame(mainFrame);
        ChannelSelectionDialog.setParentFrame(mainFrame);
        InputDeviceSelectionDialog.setParentFrame(mainFrame);

        // Opened only after setParentFrame above has given the dialog its parent frame.
        ProxyDialog.open();

        // The cast requires MemoryManager's instance to implement TaskObserver; if it does not,
        // startup fails here with ClassCastException.
        mainFrame.addTaskObserver((TaskObserver) MemoryManager.getInstance());

        // show main window
        mainFrame.setVisible(true);

        // hide splash after main window is visible
        SplashScreen.getInstance().setVisible(false);

        // The update check runs after the main window is visible and the splash is hidden, and
        // before finishStartup.
        checkForUpdates();

        mainFrame.finishStartup();

        // Command-line arguments are opened only on systems other than Mac OS; on Mac OS the args
        // array is ignored and MacAppHelper.install runs instead.
        if (isMacOs())
            MacAppHelper.install();
        else
            openCommandLineFiles(args);
    }
    
    private static void checkForUpdates() {
        final String key = getPrefKey("updates.automatic");
        boolean autoUpdate = PropertyManager.getBoolean(key, true);
        boolean showAll = MainFrame.getInstance().isShowAllUpdates();

        // forceUpdateCheck makes the check run even when the "raven.updates.automatic" preference
        // is false. Both branches make the same call.
        if (forceUpdateCheck) {
            LicenseServer.getInstance().checkForUpdates(showAll, false, false);
        } else if (autoUpdate) {
            // start automatic update check
            LicenseServer.getInstance().checkForUpdates(showAll, false, false);
        }
    }

    /**
     * Guard flag: initialize() does its work at most once, and main refuses to start while this is
     * false.
     */
    private static boolean initialized = false;

    public static void initialize() {
        if (initialized)
            return;
        // Set before the work runs, so a second call returns at once even if loading the
        // preferences file throws.
        initialized = true;
        // The apple.* properties are set here, before main creates any window, because AWT reads
        // settings such as apple.laf.useScreenMenuBar when it starts up.
        applyMacProperties();
        PropertyManager.loadFile("RavenPreferences.txt");
    }

    private static void applyMacProperties() {
        if (isMacOs()) {
            System.setProperty("apple.awt.window.position.forceSafeProgrammaticPositioning", "false");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.showGrowBox", "true");
        }
    }

    private static void openCommandLineFiles(String[] args) {
        MainFrame mainFrame = MainFrame.getInstance();
        String combinedPath = "";
        File file = null;
        
        // arguments are joined with spaces until they name an existing file
        for (int i = 0; i != args.length; i++) {
            // Example: for args "My" and "Song.wav", "My" does not exist, so the path becomes "My
            // " and then "My Song.wav". That file exists, so it is opened and the buffer is
            // cleared for the next file.
            combinedPath += args[i];
            
            file = new File(combinedPath);
            
            // Arguments are tested only for existence, so an argument that exists on its own is
            // opened without being joined to the next one.
            if (!file.exists())
                combinedPath += " ";
            else {
                mainFrame.openFiles(new File[] { file }, false);
                combinedPath = "";
            }
        }

        // Give warning if last file isn't found
        if (file != null && !file.exists()) {
            // The loop adds a space after every missing piece, so the trailing one is stripped
            // before display. combinedPath cannot be empty here because file is non-null only
            // after the loop has run. With no arguments at all, no dialog appears.
            int length = combinedPath.length();
            if (combinedPath.charAt(length - 1) == ' ') {
                combinedPath = combinedPath.substring(0, length - 1);
            }
            JOptionPane.showMessageDialog(mainFrame,
                    "The file name passed on the command line\n"
                            + "could not be found.  The input file name was\n\n"
                            + TextFormat.quote(combinedPath) + "\n\n"
                            + "so the full path of this file was taken to be\n\n"
                            + TextFormat.quote(file.getAbsolutePath()) + ".\n\n"
                            + "Please correct the file name and try again.",
                    "File not found",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private static final GregorianCalendar buildDate =
            new GregorianCalendar(2003, GregorianCalendar.OCTOBER, 1, 12, 0, 0);

    static {
        // Runs during class loading, after every static field above it has been set. A failed
        // preferences load is only logged, and class loading carries on.
        if (!Preferences.load())
            System.out.println("Error loading previous application config");
        DemoRestrictions.ensureClassesLoaded();
    }
    
    private static void initExceptionHandler(MainFrame mainFrame) {
        // Setting the "raven.debug.exceptions" preference to true skips ExceptionHandler.init
        // altogether.
        final String prefKey = getPrefKey("debug.exceptions");
        
        if (!PropertyManager.getBoolean(prefKey, false))
            ExceptionHandler.init(mainFrame);
    }

    /**
     * Filled on the first call to getDocumentationPath and never refreshed, so later changes to
     * the preference are not picked up.
     */
    private static String documentationPath;
    
    /**
     * Set through setForceUpdateCheck. It only has an effect if set before main reaches
     * checkForUpdates.
     */
    private static boolean forceUpdateCheck;
    
    public static String getJavaVersion() {
        return System.getProperties().getProperty("java.specification.version");
    }

    public static String getOsName() {
        return System.getProperties().getProperty("os.name");
    }

    public static boolean isWindows() {
        return getOsName().startsWith("Windows");
    }

    /**
     * Matches names such as "Windows 95" and "Windows 98". openFile uses this together with
     * isWindowsMe to choose the bare start command.
     */
    public static boolean isWindows9x() {
        return getOsName().startsWith("Windows 9") ? true : false;
    }

    public static boolean isWindowsMe() {
        return getOsName().toUpperCase().startsWith("WINDOWS ME") ? true : false;
    }

    public static boolean isMacOs() {
        // Requires an exact match, so any other spelling of os.name counts as not Mac OS.
        return getOsName().equals("Mac OS X");
    }

    // return true if we are running under linux
    public static boolean isLinux() {
        // A case-insensitive substring test, so "Linux" anywhere in os.name matches.
        return getOsName().toUpperCase().indexOf("LINUX") != -1;
    }
    
    public static void quit() {
        MainFrame mainFrame = MainFrame.getInstance();
        
        // If canClose declines, quit returns without saving or exiting, so callers must not assume
        // the process has ended.
        if (mainFrame.canClose()) {
            if (!Preferences.save())
                System.out.println("Unable to save application configuration.");
            
            // The QuickTime session is closed only if initQuickTime managed to open one.
            if (isQuickTimeAvailable())
                QuickTimeSession.closeSession();
            
            System.exit(0);
        }
    }

    public static String getMacInfoPlistPath() {
        // With the name "Raven Lite" and version "1.0" this gives "./Raven Lite
        // 1.0.app/Contents/Info.plist", relative to the working directory.
        return "./" + getAppName() + " " + getVersion() + ".app/Contents/Info.plist";
    }
    
    public static String getLauncherLaxPath() {
        return "./RavenLiteLauncher.lax";
    }
    
    public static String getConsoleBatPath() {
        return "./RavenLiteConsole.bat";
    }
    
    public static String getLauncherName() {
        // On Mac OS this returns the bundle name, for example "Raven Lite 1.0.app".
        // showRestartDialog adds "." and the platform separator in front of it before launching.
        if (isMacOs())
            return getAppName() + " " + getVersion() + ".app";
        else if (isLinux())
            return "RavenLiteLauncher";
        else
            return "RavenLiteLauncher.exe";
    }
    
    public static String getLauncherDirectory() {
        if (isMacOs())
            return "./" + getAppName() + " " + getVersion() + ".app/Contents/Resources/Java/";
        else
            return "./";
    }
    
    public static String getUsersGuideName() {
        return "RavenLite10UsersGuide.pdf";
    }
    
    public static String getQuickStartGuideName() {
        return "RavenLiteQuickStartGuide.pdf";
    }
    
    public static String getDocumentationPath() {
        if (documentationPath == null) {
            documentationPath = PropertyManager.getString(getPrefKey("documentation.path"), "./Documentation");
            
            // Either "/" or the platform separator is accepted as the ending. For example "./Docs"
            // becomes "./Docs/", and the default becomes "./Documentation/".
            if (!(documentationPath.endsWith("/") || 
                  documentationPath.endsWith(File.separator)))
                documentationPath = documentationPath + "/";
        }
        
        return documentationPath;
    }
    
    public static void showRestartDialog(String description,
            boolean closeWindows) {
        String title = "";
        String message;

        MainFrame mainFrame = MainFrame.getInstance();
        
        message = description + "\n\nTo activate the changes, you must restart " +
                getAppName() + ".";
        
        // On Mac OS the user is only told to restart; an automatic relaunch is offered only on
        // other systems.
        if (isMacOs()) {
            JOptionPane.showMessageDialog(mainFrame, message,
                    "Restart Required To Activate Changes",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            message += "\nWould you like to restart now?";

            int option = JOptionPane.showConfirmDialog(mainFrame,
                    message, "Restart " + getAppName() + "?",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (option == JOptionPane.YES_OPTION) {
                try {
                    // With closeWindows true, closeAllWindows must succeed first. If it fails,
                    // nothing is launched and the warning below explains why.
                    if (closeWindows && !mainFrame.closeAllWindows()) {
                        title = "Could not exit from Raven";
                        message = "Raven will not restart because a sound\n" +
                            "window could not be closed.\n" +
                            "Please save your data and exit Raven.";
                    } else {
                        // Linux runs the launcher directly with exec; other systems go through
                        // openFile's per-OS command.
                        String launcherPath = "." + File.separator + getLauncherName();
                        if (isLinux())
                            Runtime.getRuntime().exec(launcherPath);
                        else
                            openFile(launcherPath);
                        // The new instance is launched before this one quits. If quit returns
                        // because the frame refuses to close, control falls through to the finally
                        // block.
                        Application.quit();
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    
                    title = "Could not automatically restart Raven";
                    message = "Raven could not restart itself automatically.\n" +
                        "Please exit and restart Raven.";
                } finally {
                    // Reached after a launch failure, a refused window close, or a quit that
                    // returned. It shows the frame again and displays the current title and
                    // message as a warning.
                    mainFrame.setVisible(true);
                    JOptionPane.showMessageDialog(mainFrame, message,
                            title, JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Exceptions from exec are passed to the caller. Linux opens the path with gnome-open; on any
     * other system the path itself is executed as a command.
     */
    public static void openFile(String path) throws IOException {
        // Every branch except the last passes the path as its own array element, so a path with
        // spaces stays one argument. The last branch uses exec(String), which splits the string on
        // whitespace.
        if (isMacOs())
            Runtime.getRuntime().exec(new String [] {
                    "open", path });
        else if (isWindows()) {
            if (isWindows9x() || isWindowsMe())
                Runtime.getRuntime().exec(new String [] {
                        "start", path });
            else
                Runtime.getRuntime().exec(new String [] { "cmd.exe",
                        "/c", "start", "\"\"", path });
        }
        else if (isLinux())
            Runtime.getRuntime().exec(new String[] { "gnome-open", path });
        else
            Runtime.getRuntime().exec(path);
    }

    public static void setForceUpdateCheck(boolean b) {
        forceUpdateCheck = b;
    }
    
    /**
     * On Windows the address is wrapped by TextFormat.quote before it goes to openFile. Failures
     * are printed and shown to the user, never thrown.
     */
    public static void openUrl(String html) {
        String cmd = html;
        
        if (isWindows())
            cmd = TextFormat.quote(cmd);
        
        try {
            openFile(cmd);
        } catch (Exception e) {
            System.out.println("Launch web site error: " + e.getMessage());
            
            final String message = "Unable to Display Web Site";
            final String description = "Could not display the web site\n" +
                cmd + ".\n";
            
            JOptionPane.showMessageDialog(MainFrame.getInstance(),
                    description, message, JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public static void openHomePage() {
        openUrl("http://www.vendor.example/raven");
    }
    
    /**
     * The preference "raven.updates.url" replaces the default address.
     */
    public static String getUpdatesUrl() {
        return PropertyManager.getString(getPrefKey("updates.url"),
                "http://www.vendor.example/ravenlite/updates/RavenLiteUpdates.html");
    }
    
    public static String getForumUrl() {
        return "http://forum.vendor.example/forum/";
    }
    
    public static String getQuickTimeInstallUrl() {
        return "http://www.vendor.example/ravenlite/QuickTimeInstall.html";
    }
    public static String getFreeSoundsUrl() {
        return "http://www.vendor.example/library/freesounds.html";
    }
    
    public static String getExampleSoundsUrl() {
        return "http://www.vendor.example/ravenlite/RavenLiteExampleSounds.html";
    }
    
    public static String getOrderUrl() {
        return "http://www.vendor.example/OrderLiteRaven";
    }
    
    public static void setUpdatesDisabled(boolean flag) {
        updatesDisabled = flag;
    }
    
    public static boolean isUpdatesDisabled() {
        return updatesDisabled;
    }
    
    /**
     * Sets quickTimeAvailable, which quit and hasAnyAudioSupport read later.
     */
    public static void initQuickTime(Frame parentFrame) {
        try {
            // if quicktime is not installed, an Exception or Error is thrown
            Class.forName("quicktime.QTSession");
            // If the class is missing, forName fails before openSession is reached. When the class
            // loads but QTSession.open throws QTException, openSession returns false instead.
            quickTimeAvailable = QuickTimeSession.openSession();
        } catch(Exception e) {
            quickTimeAvailable = false; 
        } catch(Error e) {
            // must catch Error also for 'Exception in thread "main" java.lang.NoClassDefFoundError' 
            quickTimeAvailable = false; 
        } finally {
            // The finally block runs on success and on every failure path, but dialogs appear only
            // on failure. Mac OS gets a notice; other systems get an install prompt, and choosing
            // the website opens the QuickTime install page.
            if(quickTimeAvailable) {
                System.out.println("Application: Quicktime initialized");
            } else {
                System.out.println("Application: Quicktime support NOT initialized.");
                
                if (isMacOs()) {
                    QuickTimeHelper.showQuickTimeUnavailable(parentFrame);
                } else {
                    if (QuickTimeHelper.promptQuickTimeInstall(parentFrame))
                        openUrl(getQuickTimeInstallUrl());
                }
                
            }
        }
    }
}

/*
 * Runs the time-limited demo session at startup and ends the program when it runs out. start()
 * skips the demo for a verified or registered copy. Otherwise it marks the main window title as a
 * demo, shows an information dialog and the license agreement, and then starts a repeating task.
 * Each run of that task counts one tick down, checks the tick budget and the wall clock through
 * checkExpiry(), and redraws the countdown in the title. All state is static, so there is a single
 * demo session per process.
 */
package clo.brp.ui;

import app.raven.Application;
import app.raven.ui.MainFrame;
import app.raven.ui.SplashScreen;
import app.util.GuiUtils;
import app.util.LicenseAcceptance;
import app.util.LicenseServer;
import app.util.PeriodicTimer;
import app.util.Registration;
import app.util.RepeatingTask;
import app.util.TextFormat;

import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class DemoMode {
  /**
   * Set on the first start() call so a second call does nothing, even if the first one returned
   * early for a registered copy.
   */
  private static boolean initialized = false;
  /**
   * True only once the timer is running; checkExpiry() ignores calls made before then.
   */
  private static boolean active = false;
  private static long startTime;
  /**
   * Clock reading from the last check; a later reading below this counts as the clock having been
   * set back.
   */
  private static long lastTime;
  private static long expiryTime;
  private static PeriodicTimer demoTimer;
  private static Runnable timerTask =
      new Runnable() {
        public void run() {
          DemoMode.decrementTicks();
          DemoMode.checkExpiry();
          DemoMode.refreshTitle();
        }
      };
  /**
   * Tick budget: updateTitle() treats two ticks as one second, so 2 * 10 * 60 = 1200 ticks show as
   * [10:00].
   */
  private static int ticksLeft = 2 * 10 * 60;

  private DemoMode() {}

  public static void start() {
    if (initialized) return;

    initialized = true;

    SplashScreen.getInstance().setVisible(true);

    Application.initialize();

    // A verified registration skips the demo entirely without setting active, so the timer never
    // starts.
    if (Registration.verifyRegistration()) {
      Application.setForceUpdateCheck(true);
      return;
    }

    Registration.checkRegistration();
    if (MainFrame.getInstance().isRegistered()) {
      MainFrame.getInstance().setRegistrationStatus("registered");
      Application.setForceUpdateCheck(true);

      return;
    }

    String versionString = Application.getVersion();
    versionString = versionString.concat("  * * * DEMO VERSION * * *  ");

    String frameTitle = Application.getAppName() + " " + versionString;
    MainFrame.getInstance().setBaseTitle(frameTitle);

    Icon icon = Application.getIcon(Application.getSplashImageName());

    String appName = Application.getAppName();
    String message =
            "  This is a demo version of "
                    + appName
                    + " "
                    + Application.getVersion()
                    + ".  \n"
                    + "  This version will quit after "
                    + 10
                    + " minutes and  \n"
                    + "  will not allow you to save any files.  \n\n"
                    + "  To explore "
                    + appName
                    + "'s features, you can work with  \n"
                    + "  sound files from "
                    + appName
                    + "'s Examples directory or  \n"
                    + "  any other sound files.  \n\n"
                    + "  To enable all of "
                    + appName
                    + "'s features, please select  \n"
                    + "  \"Get a License\" from the Help menu or visit  \n"
                    + "  http://licensing.example to get a free license.  \n\n"
                    + "  If you already have a license, then visit the Help menu  \n"
                    + "  to register.  \n\n";

    String title = Application.getAppName() + " Demo";
    // A countdown of 0 enables the dialog's OK button at once; closing it without accepting exits
    // the program.
    TimerDialog sd = new TimerDialog(MainFrame.getInstance(), message, title, icon, 0);
    sd.setVisible(true);

    if (!sd.isAccepted()) System.exit(0);

    if (!LicenseAcceptance.acceptLicense(0)) {
      showAgreementDeclined();
      System.exit(0);
    }

    demoTimer = new RepeatingTask(2.0, timerTask);
    demoTimer.start();
    startTime = Calendar.getInstance().getTime().getTime();
    lastTime = startTime;
    // Wall-clock limit of 10 minutes (600000 ms), checked alongside the tick count so either one
    // can end the demo.
    expiryTime = startTime + 1000 * 60 * 10;

    active = true;
  }

  public static void checkExpiry() {
    if (!active) return;

    // Three cases end the demo: the ticks are used up, the clock reads earlier than lastTime, or
    // the clock has passed expiryTime.
    if (ticksLeft <= 0) {
      expireDemo();
    } else {
      long currentTime = Calendar.getInstance().getTime().getTime();
      if (currentTime >= lastTime && currentTime <= expiryTime) lastTime = currentTime;
      else {
        expireDemo();
      }
    }
  }

  private static void updateTitle() {
    int odd = ticksLeft % 2;
    int seconds = ticksLeft / 2;
    String timeString;

    // ticksLeft / 2 truncates toward zero, so this returns only once ticksLeft is -2 or less.
    if (seconds < 0) return;

    // Below 30 seconds the time is blanked on odd ticks, so it blinks: ticksLeft 59 gives an empty
    // string, and 58 gives [0:29].
    if (seconds < 30 && odd == 1) timeString = "";
    else {
      timeString = "[" + seconds / 60 + ":" + TextFormat.twoDigits(seconds % 60) + "]";
    }

    MainFrame frame = MainFrame.getInstance();
    frame.setTitle(frame.getBaseTitle() + timeString);
  }

  private static void expireDemo() {
    // A licensed copy is never closed here, even after a limit is reached.
    if (LicenseServer.getInstance().isLicensed()) return;

    Runnable r =
        new Runnable() {
          public void run() {
            JOptionPane.showMessageDialog(
                MainFrame.getInstance(),
                "The " + 10 + "-minute demo has finished.\n"
                    + "To register for a free license, please visit\n"
                    + "http://licensing.example/"
                    + ".\n",
                "End Of Demo",
                JOptionPane.ERROR_MESSAGE);
          }
        };

    try {
      // Shows the notice through GuiUtils.runAndWait; any exception is ignored, so the exit below
      // still happens.
      GuiUtils.runAndWait(r);
    } catch (Exception e) {
    }

    System.exit(-1);
  }

  private static void showAgreementDeclined() {
      String message = "You must accept the trial license agreement\n"
              + "before you can use the Raven demo.\n";
      String title = "License Agreement Declined";
      JOptionPane.showMessageDialog(MainFrame.getInstance(),
              message, title, JOptionPane.ERROR_MESSAGE);
  }

  static int decrementTicks() {
    // Pre-decrement: returns the count left after this tick.
    return --ticksLeft;
  }

  static void refreshTitle() {
    updateTitle();
  }
}

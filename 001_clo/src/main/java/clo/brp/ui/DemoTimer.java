package clo.brp.ui;

import app.raven.Application;
import clo.brp.raven.ui.MainFrame;
import clo.brp.raven.ui.SplashScreen;
import audio.util.AgreementCheck;
import audio.util.ComponentSizer;
import audio.util.LicenseState;
import audio.util.LicenseValidator;
import audio.util.PeriodicTimer;
import audio.util.Task;
import audio.util.TextFormat;

import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The DemoTimer deactivates a demo version after 
 * a fixed number of minutes.  Activates on the 
 * first call to start(), and shuts down the VM when the 
 * demo expires.
 */
public class DemoTimer {
  /** True if the run timer has been turned on. */
  private static boolean started = false;
  
  /** True if running; false if expired. */
  private static boolean running = false;
  
  /** The number of ticks remaining until the demo ends. */
  private static int ticksLeft = 20 * 60;
  
  /** 
   * Time of application start and last tick, 
   * and time after which the timer fires.
   */
  private static long startTime;
  private static long lastTick;
  private static long endTime;
  
  /** Demo length in minutes. */
  private static final int DEMO_DURATION = 10;

  /** Periodic tick timer. */ 
  private static Task ticker;
  
  /** Counts down, checks for expiry and updates the title on each tick. */ 
  private static Runnable tickTask = new Runnable() {
    // The tick count drops before tick() tests it, so ticksLeft starting at 1200 expires on the
    // 1200th tick.
    public void run() {
      decrementTicks();
      tick();
      refreshTitle();
    }
  };
  
  /** Singleton class:  Prevent instantiation. */
  private DemoTimer() {}
  
  /**
   * Perform first time initialization.
   */
  public static void start() {
    // Only the first call does anything. Later calls return even if the first one returned early.
    if (started)
      return;
    started = true;
    
    Application.initialize();
    SplashScreen.getInstance().setVisible(true);
    if (Application.isBackgroundMode())
      SplashScreen.getInstance().toBack();
    // A registered copy returns before the ticker is created, so no time limit applies.
    if (LicenseValidator.verifyRegistration()) {
      Application.setUpdateCheckForced(true);
      return;
    }
    
    LicenseValidator.checkAndPrompt();
    if (MainFrame.getInstance().hasValidLicense()) {
      MainFrame.getInstance().setRegistrationStatus("registered");
      Application.setUpdateCheckForced(true);
      return;
    }
    
    // Show the demo dialog.
    String version =
      Application.getVersion().concat("  * * * DEMO VERSION * * *  ");
    MainFrame.getInstance().setBaseTitle(
      Application.getAppName() + " " + version);

    Icon splash = Application.loadIcon(Application.getSplashImageName());
    String appName = Application.getAppName();
    TimerDialog demoDialog =
      new TimerDialog(
        MainFrame.getInstance(),
        "  This is a demo version of " + appName + " " +  
          Application.getVersion() + ".  \n" +
        "  This version will quit after " + DEMO_DURATION + " minutes and  \n" +
        "  will not allow you to save any files.  \n\n" +
        "  To explore " + appName + "'s features, you can work with  \n" +
        "  sound files from " + appName + "'s Examples directory or  \n" +
        "  any other sound files.  \n\n" +
        "  To enable all of " + appName + "'s features, please select  \n" +
        "  \"Get a Free License\" from the Help menu or visit  \n" +
        "  http://www.vendor.example to get a free license.  \n\n" +
        "  If you already have a license, then visit the Help menu  \n" +
        "  to register.  \n\n", 
        Application.getAppName() + " Demo",
        splash,
        0);
    demoDialog.setVisible(true);
    // Closing the demo dialog without confirming ends the VM before the agreement is shown.
    if (!demoDialog.isConfirmed())
      System.exit(0);
    
    if (!AgreementCheck.showAgreement(0)) {
      showDeclined();
      System.exit(0);
    }
    
    ticker = new PeriodicTimer(2.0, tickTask);
    ticker.start();
    
    // Set the time limits.
    startTime = Calendar.getInstance().getTime().getTime();
    lastTick = startTime;
    // The time limit is DEMO_DURATION minutes in milliseconds: 10 * 60 * 1000 = 600000.
    endTime = startTime + 1000 * 60 * DEMO_DURATION;
    running = true;
  }
  
  /**
   * Called on each timer tick; checks whether the
   * demo has run out of ticks or time, and disables the application
   * if so.
   */
  public static void tick() {
    if (!running)
      return;
    
    if (ticksLeft <= 0) {
      expire();
      return;
    }
    
    // Verify that time is elapsing normally.
    long currTime = Calendar.getInstance().getTime().getTime();
    // A clock that moves backwards, or one past endTime, ends the demo, so either limit (ticks or
    // wall time) can end it.
    if (currTime < lastTick || currTime > endTime)
      expire();
    else
      lastTick = currTime;
  }
  
  /**
   * Sets the title bar message according to
   * the number of demo ticks left.
   */
  private static void updateTitle() {
    // Two ticks count per unit shown. For example, ticksLeft 1199 gives minutesLeft 599 and
    // "[9:59]". Below 30, odd ticks show nothing, so the time blinks. At ticksLeft -1, integer
    // division still gives 0, and the method returns from -2 on.
    int remainder = ticksLeft % 2;
    int minutesLeft = ticksLeft / 2;
    if (minutesLeft < 0) {
      return;
    }
    
    // Blink the remaining time near the end.
    String demoTime;
    if (minutesLeft < 30 && remainder == 1)
      demoTime = "";
    else
      demoTime = "[" + minutesLeft / 60 + ":" +
        TextFormat.twoDigits(minutesLeft % 60) + "]";

    MainFrame appFrame = MainFrame.getInstance();
    appFrame.setTitle(appFrame.getBaseTitle() + demoTime);      
  }
  
  /** 
   * Ends the demo unless the application is licensed:
   * shows a message and exits the VM.
   */
  private static void expire() {
    // This is checked on every call, so a license registered during the demo keeps the application
    // running. ticksLeft then stays at or below 0, and expire() is reached on each later tick.
    if (LicenseState.getInstance().isRegistered())
      return;


    Runnable expireTask = new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(
          MainFrame.getInstance(), 
          "The " + DEMO_DURATION + "-minute demo has finished.\n" +
          "To register for a free license, please visit\n" +
          "http://www.vendor.example/.\n",
          "End Of Demo",
          JOptionPane.ERROR_MESSAGE);
      }
    };
    // A failure to show the message is ignored, and the VM exits either way.
    try {
      ComponentSizer.runOnEventThread(expireTask);
    } catch (Exception e) {
    }
    System.exit(-1);
  }
  
  /**
   * Display an error message reporting a user failure
   * to accept the trial license agreement.
   */
  private static void showDeclined() {
      JOptionPane.showMessageDialog(
        MainFrame.getInstance(), 
        "You must accept the trial license agreement\n" +
        "before you can use the Raven demo.\n",
        "License Agreement Declined",
        JOptionPane.ERROR_MESSAGE);
  }

  /** Decrement the number of ticks. */
  static int decrementTicks() {
    --ticksLeft;
    return ticksLeft;
  }

  /** Update the titlebar. */
  static void refreshTitle() {
    updateTitle();
  }
}

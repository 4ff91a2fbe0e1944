package audio.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Creates a timer that invokes a user-defined handler at a fixed rate using
 * java.util.Timer.
 */
public class PeriodicTimer extends Task {

    /**
     * Constructor.
     *
     * @param rate The rate at which the handler should be called, in
     *             occurrences per second.
     * @param runnable The handler object to be invoked.
     */
    public PeriodicTimer(double rate, Runnable runnable) {
        setRate(rate);
        setTask(runnable);
    }

    /**
     * Set a new timer rate.
     *
     * @param rate The desired timer rate, in repetitions per second.
     */
    public synchronized void setRate(double rate) {
        super.setRate(rate);
        // Milliseconds between runs. Rate 1.0 gives 1000. Rates above 2000 round to 0, which is
        // raised to 1 because Timer.schedule rejects a period of zero or less.
        period = Math.round(1000.0 / this.rate);
        if (0 == period) {
            period = 1;
        }
        // A running timer is restarted so the new period takes effect.
        if (isRunning()) {
            stop();
            start();
        }
    }

    /**
     * Sets the handler to invoke at the specified timer interval. If the timer
     * is already running, it will be stopped and then restarted.
     *
     * @param runnable The handler object to be invoked.
     */
    public synchronized void setTask(Runnable runnable) {
        super.setTask(runnable);
        if (isRunning()) {
            stop();
            start();
        }
    }

    /**
     * Start the timer loop.
     */
    public void startTimer() {
        // One static Timer thread serves every PeriodicTimer, so a slow handler delays all of
        // them.
        if (timer == null)
            timer = new Timer();

        if (runnable != null) {
            task = new TimerTask() {
                public void run() {
                    // An exception cancels only this task. Letting it escape would kill the shared
                    // Timer thread.
                    try {
                        runnable.run();
                    } catch (Throwable ex) {
                        cancel();
                        System.err
                            .println("Exception in JavaOneShotTimer TimerTask run() method");
                        ex.printStackTrace();
                    }
                }

            };
            // Runs first with no delay and then every period milliseconds, on the Timer thread
            // rather than the Swing event thread.
            timer.schedule(task, 0, period);
        }
    }

    /**
     * Stop the timer loop.
     */
    protected void cancelTimer() {
        // Cancels only this task. The shared Timer stays alive for other instances.
        task.cancel();
    }

    private static Timer timer;
    private TimerTask task;
    private long period;
}

/*
 * Runs a Runnable once, after a delay given in seconds, on the shared timer from TimerPool. start
 * schedules a new TimerTask each time it is called, and stop cancels the most recent one.
 */
package audio.util;

import java.util.TimerTask;

/**
* This version of the timer runs a given Runnable object after a given
* delay.
**/
public class OneShotTimer extends IntervalTimer {
    private long delayMillis;
    private TimerTask task;

	/** Creates a new instance of OneShotTimer */
	public OneShotTimer(double delay, Runnable r) {
        setInterval(delay);
        setRunnable(r);
	}

    public synchronized void setInterval(double seconds) {
        super.setInterval(seconds);
        // Converts the inherited intervalSeconds to whole milliseconds, e.g. 0.25 s becomes 250
        // ms.
        delayMillis = Math.round(1000.0 * intervalSeconds);
    }

    public void start() {
        // With a null runnable, start schedules nothing.
        if (runnable != null) {
            task = new TimerTask() {
                public void run() {
                    try {
                        runnable.run();
                    }
                    catch (Throwable t) {
                        // A throwing runnable cancels its own task and is logged, so the exception
                        // never reaches the timer thread.
                        cancel();
                        System.err.println("Exception in JavaOneShotTimer TimerTask run() method");
                        t.printStackTrace();
                    }
                }
            };

            TimerPool.getTimer().schedule(task, delayMillis);
        }
    }

    protected void stop() {
        // Requires that start has already scheduled a task.
        task.cancel();
    }
}

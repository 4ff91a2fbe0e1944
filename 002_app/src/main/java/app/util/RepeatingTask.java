package app.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A <code>RepeatingTask</code> executes a given {@link Runnable} at
 * repeated intervals until terminated.
 *
 * <p> The scheduling period and the callback of a <code>RepeatingTask</code>
 * can be changed dynamically.
 * <strong>Note:</strong> The purpose of a <code>RepeatingTask</code>
 * is to provide a repeating callback with an easier interface than
 * <code>java.util.Timer</code> by cutting out all the extraneous
 * distractions.
 *
 * <p><strong>Warning:</strong> The frequency has a resolution of one
 * millisecond due to the use of <code>java.util.Timer</code> behind the
 * scenes.  Frequencies greater than 1000.0 are rounded to 1000 and
 * scheduled as often as possible.
 */

public class RepeatingTask extends PeriodicTimer
{
	private long period;
	private static Timer timer;
	private TimerTask task;

	/**
	 * Creates a new <code>RepeatingTask</code> with the given frequency
	 * and callback.
	 *
	 * @param frequency
	 *	the frequency of the timer.
	 * @param callback - the Runnable to be called periodically.
	 */
	public RepeatingTask(double frequency, Runnable callback)
	{
		setFrequency(frequency);
		setCallback(callback);
	}

	/**
	 * Sets the frequency of this timer, restarting it if it is running.
	 * @param frequency	the new frequency
	 */
	public synchronized void setFrequency(double frequency)
	{
		super.setFrequency(frequency);
		// Period in milliseconds, e.g. 4.0 gives 250 and 3.0 gives 333; frequencies above 2000
		// round to 0.
		period=Math.round(1000 / this.frequency);
		// Because of rounding, we can have a period of 0, which just isn't
		// possible with java.util.Timer.	We'll jury-rig it with a period
		// of 1
		if (period==0) period=1L;
		if (isRunning())
		{
			// Restarting is the only way a new period reaches the timer, since a scheduled task
			// keeps its original period.
			stop();
			start();
		}
	}

	public synchronized void setCallback(Runnable callback)
	{
		super.setCallback(callback);
		if (isRunning())
		{
			stop();
			start();
		}
	}


	/**
	 * Schedules the callback, if any, on this class's timer at the current
	 * period.
	 */

	public void onStart()
	{
		// One static Timer serves every RepeatingTask; it is created on the first start.
		if (timer==null) timer=new Timer();
		if (callback!=null)
		{
			// A fresh TimerTask on each start, because java.util.Timer rejects a task that was
			// already scheduled or cancelled.
			task=new TimerTask()
			{
				public void run()
				{
				callback.run();
				}
			};
			// Delay 0, so the callback first runs at once, then every period milliseconds.
			try { timer.schedule(task, 0, period); }
			catch (IllegalStateException e)
			{
				// The shared timer is dead once any callback has thrown; replace it.
				timer=new Timer();
				timer.schedule(task, 0, period);
			}
		}
	}

	protected void onStop() { if (task!=null) task.cancel(); }
}

package app.util;

import java.util.TimerTask;

/** RepeatingTask2 runs its callback once, a given delay after it is started. */
public class RepeatingTask2 extends OneShotTimer
/*****************************************************************************/
{
	private long delayMillis;
	private TimerTask timerTask;

	
	/** Creates a task with the given delay in seconds. */
	public RepeatingTask2(double delayInSeconds, Runnable callback)
	/*************************************************************************/
	{
		setDelay(delayInSeconds);
		setCallback(callback);
	}
	
	
	/** {@inheritDoc} */
	public synchronized void setDelay(double delayInSeconds)
	/*************************************************************************/
	{
		super.setDelay(delayInSeconds);
		// Converts the seconds stored by super.setDelay into milliseconds for Timer.schedule. For
		// example, 1.5 gives 1500.
		this.delayMillis = Math.round(1000 * delay);
	}
	
	
	public void onStart()
	/*************************************************************************/
	{
		if (callback != null)
		{
			// A fresh TimerTask is needed on each start, because a scheduled or cancelled
			// TimerTask cannot be scheduled again.
			this.timerTask = new TimerTask()
				{
					public void run()
					{
						// The callback field is read when the timer fires, so a callback set after
						// start is the one that runs.
						callback.run();
					}
				};
			// Runs once on the shared timer. With a null callback, nothing is scheduled.
			SharedTimer.getTimer().schedule(timerTask, this.delayMillis);
		}
	}
	
	
	protected void onStop()
	/*************************************************************************/
	{
		// Prevents a callback that has not run yet; it has no effect once the callback has run.
		if (this.timerTask != null) this.timerTask.cancel();
	}
	
} // end class RepeatingTask2

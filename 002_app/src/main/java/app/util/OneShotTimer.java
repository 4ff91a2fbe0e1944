package app.util;

/**
 * A <code>OneShotTimer</code> runs a given <code>Runnable</code> once
 * after a given delay.
 *
 * <p>The delay must be positive and cannot be set while the timer is
 * running.
 *
 */
 

abstract public class OneShotTimer extends ManagedRunnable
{
	protected double delay;

	public synchronized void setDelay(double delay)
	{
		// The argument is checked before the running state, so a bad delay is reported first.
		if (delay <= 0)
			throw new IllegalArgumentException("Delay must be positive.");
		if (isRunning())
			throw new IllegalStateException("Cannot set the delay of a running one-shot timer.");

		this.delay = delay;
	}
}

package app.util;

import java.util.Timer;

/**
 * Provides a shared <code>Timer</code> to reduce calls to
 * <code>new Timer()</code>.
 *
 */

public class SharedTimer
{
	private static Timer timer;

	private SharedTimer() {}

	/**
	 * Gets the shared timer, creating it on first use.
	 */

	public static Timer getTimer()
	{
	// Created on the first call; every caller then gets the same Timer.
	if (timer==null) timer = new Timer();
	return timer;
	}
}

package app.util;

/** ManagedRunnable defines an entity that is started and stopped and can
 *  run some arbitrary code (defined by callbacks). A ManagedRunnable can be
 *  started again if it has already been stopped.
 */
public abstract class ManagedRunnable
/*****************************************************************************/
{
	/**
	 * Subclasses read this directly when they schedule or run work.
	 */
	protected Runnable callback;
	private boolean running;

	
	/** Sets the callback function used by this runnable object.
	 *  If a callback has already been specified, the new callback replaces
	 *  the current callback.
	 */
	public synchronized void setCallback(Runnable callback)
	/*************************************************************************/
	{
		this.callback = callback;
	}
	
	
	/** Starts the ManagedRunnable object. If the object has already been started,
	 *  this method does nothing.
	 */
	public synchronized void start()
	/*************************************************************************/
	{
		if (! isRunning()) {
			// onStart runs before the flag is set. If onStart throws, the object stays stopped and
			// start can be called again.
			onStart();
			running = true;
		}
	}
	
	
	/** A callback function that is invoked when the ManagedRunnable is started.
	 *  This method is guaranteed not to be called when the runnable is already
	 *  running.
	 */
	protected abstract void onStart();
	
	
	/** Stops the ManagedRunnable object. If the object has already been stopped,
	 *  this method does nothing.
	 */
	public synchronized void stop()
	/*************************************************************************/
	{
		if (isRunning()) {
			// If onStop throws, the object stays marked running.
			onStop();
			running = false;
		}
	}
	
	
	/** A callback function that is invoked when the ManagedRunnable is stopped.
	 *  This method is guaranteed not to be called when the runnable is stopped.
	 */
	protected abstract void onStop();
	
	
	/** Returns true if this ManagedRunnable has been started but not stopped since, false
	 *  otherwise.
	 */
	public boolean isRunning()
	/*************************************************************************/
	{
		return running;
	}
	
} // end class ManagedRunnable

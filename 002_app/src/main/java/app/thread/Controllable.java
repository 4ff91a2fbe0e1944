package app.thread;

import app.event.SelectiveStateListener;

/**
 * An interface supporting all thread states.
 * 
 * States: 0 not started, 1 started, 2 pause requested, 3 paused,
 * 4 stopping, 5 finished.
 */
public interface Controllable extends SelectiveStateListener {
	
	/**
	 * Get the state of the controllable object.
	 * 
	 * @return The runtime state of the controllable object.
	 */
	public int getControlState();
	
	/**
	 * Start the thread; this will immediately make the thread eligible for 
	 * allocation; it may not actually begin executing until some time after this
	 * method call returns.
	 * 
	 * @throws IllegalStateException  If the object was already started.
	 */
	public void start3() throws IllegalStateException;
	
	/**
	 * Stop the thread.  If called before the thread was started, it will 
	 * enter the finished state.
	 */
	public void halt();
	
}

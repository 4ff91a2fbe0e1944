package app.util;

import app.event.TaskEvent;
import app.event.TaskEventState;

/**
 * <code>Task</code> is an interface for operations whose execution consists of an
 * initial phase followed by an execution phase proper.
 *
 * A <code>Task</code> is similar in many ways to a {@link Runnable}, except that
 * this interface adds the ability to track its execution state.
 *
 * @see TaskEvent
 *
 */

public interface Task extends Named
{
	/**
	 * Creates a duplicate of this <code>Task</code>.
	 *
	 * @return a duplicate of this <code>Task</code>
	 */
	public Task duplicate();



	/** Gets the period (time between invocations) of this <code>Task</code>
	 */
	public double getPeriod();



	/**
	 * Gets the <code>Event</code> that is connected to this <code>Task</code>
	 *
	 * @return the Event that encapsulates this <code>Task</code>
	 */
	public TaskEventState getEvent();



	/**
	 * Launches this <code>Task</code>.
	 */
	public void execute();



	/**
	 * Gets the termination state of this <code>Task</code>
	 */
	public boolean isCancelled();



	/**
	 * Cancels this <code>Task</code>
	 */
	public void cancel();



	/**
	 * Gets the running state of this <code>Task</code>
	 *
	 * @return <code>true</code> if this task is running or <code>false</code>
	 *         otherwise.
	 */
	public boolean isRunning();



	/**
	 * Wait for completion of this <code>Task</code>.
	 * This method blocks until this task has completed.
	 *
	 */
	public void waitForCompletion() throws InterruptedException;



	/**
	 * Performs this <code>Task</code>.
	 */
	public void perform() throws Exception;
}

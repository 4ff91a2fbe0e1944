package app.util;

import app.error.ErrorReporter;
import app.event.TaskDispatcher;
import app.event.TaskEvent;
import app.event.TaskEventState;

/**
 * BaseTask is a basic Task implementation that tracks a status and
 * dispatches task events.
 */
public class BaseTask implements Task
/*****************************************************************************/
{
	/** A short identifier for the task. */
	protected String name;
	
	/** The parent task. */
	protected Task parent;
	
	/** The progress value of the task. */
	protected double progress;
	
	
	/** Contains the status flags that apply for this worker. */
	private int status;
	
	
	/** Most recent event posted, if any. */
	protected TaskEventState statusEvent;
	
	
	/** Receives all events dispatched by this task. */
	protected TaskDispatcher listener;

	

	/** Creates a BaseTask object with the given name, parent and progress.
	 *  The status is set to 0.
	 */
	public BaseTask(String name, Task parent, double progress)
	/*****************************************************************************/
	{
		this.name = name;
		this.parent = parent;
		this.progress = progress;
		// This constructor leaves statusEvent and listener null, but perform and dispatchEvent
		// need them.
		this.status = 0;
	}
	
	
	/** Creates a BaseTask object with the given name, parent and progress,
	 *  with the specified initial status event and the given listener.
	 */
	public BaseTask(
			String name, Task parent, double progress,
			TaskEventState statusEvent, TaskDispatcher listener)
	/*****************************************************************************/
	{
		this.name = name;
		this.parent = parent;
		this.progress = progress;
		// event must not be null, because its type is read at once. This happens before listener
		// is assigned.
		setStatusEvent(statusEvent);
		this.listener = listener;
	}
	
	
	public String getName()
	/*****************************************************************************/
	{
		return name;
	}
	
	
	public Task duplicate()
	/*****************************************************************************/
	{
		return parent;
	}
	
	
	public double getPeriod()
	/*****************************************************************************/
	{
		return progress;
	}
	
	
	public synchronized TaskEventState getEvent()
	/*****************************************************************************/
	{
		return statusEvent;
	}
	
	
	public synchronized void setStatusEvent(TaskEventState event)
	/*****************************************************************************/
	{
		this.statusEvent = event;
		this.setStatus(statusEvent.type);
	}
	
	
	public synchronized int getStatus()
	/*****************************************************************************/
	{
		return status;
	}
	
	
	/** Changes the current status flags.  If the new status is terminal, all threads
	 *  waiting on this object are notified.
	 */
	protected synchronized void setStatus(int newStatus)
	/*****************************************************************************/
	{
		// Only an actual change notifies. Setting the same terminal status again wakes nobody.
		if (newStatus != status) {
			status = newStatus;
			if (TaskStatus.isTerminal(status)) {
				// Wake all threads waiting for termination.
				this.notifyAll();
			}
		}
	}
	
	
	public void execute()
	/*****************************************************************************/
	{
		throw new UnsupportedOperationException(
			"The start operation is not supported by this task.");
	}
	
	
	public boolean isCancelled()
	/*****************************************************************************/
	{
		return false;
	}
	
	
	public void cancel()
	/*****************************************************************************/
	{
		throw new UnsupportedOperationException(
			"The interrupt operation is not supported by this task.");
	}
	
	
	public boolean isRunning()
	/*****************************************************************************/
	{
		return !TaskStatus.isTerminal(status);
	}
	
	
	public synchronized void waitForCompletion() throws InterruptedException
	/*****************************************************************************/
	{
		// Rechecks after every wake, so spurious or unrelated notifications do not end the wait.
		// It returns once the status is terminal, when isRunning reports false.
		while (true) {
			if (!isRunning()) {
				return;
			} else {
				// wait releases the monitor, letting the synchronized setStatus run and notify.
				wait();
			}
		}
	}
	
	
	public void perform() throws Exception
	/*****************************************************************************/
	{
		// Rethrows the task's stored failure on the caller's thread. A null result returns
		// normally.
		Throwable e = getEvent().result;
		if (e == null) {
			// No exceptions thrown.
		} else if (e instanceof Exception) {
			throw (Exception) e;
		} else if (e instanceof Error) {
			throw (Error) e;
		} else {
			// Any other Throwable subclass is reported as an internal error.
			ErrorReporter.throwInternalError(
				"Throwable is neither Exception nor Error.");
		}
	}
	
	
	public void publishStatus(int status, String message)
	/*****************************************************************************/
	{
		publishStatusData(status, message, null);
	}
	
	
	public void publishStatusData(int status, String message, Object data)
	/*****************************************************************************/
	{
		// Neither status nor statusEvent is changed here.
		dispatchEvent(new TaskEvent(status, this, statusEvent, message, data));
	}
	
	
	public void dispatchEvent(TaskEvent e)
	/*****************************************************************************/
	{
		listener.dispatch(e);
	}
	
	
} // end class BaseTask

package app.util;

/**
 * Task status codes: 1 while a task runs, 3 once it was interrupted, 5 once it completed.
 */
public class TaskStatus
{
	private TaskStatus()
	{
	}

	/**
	 * True for the statuses that end a task.
	 */
	public static boolean isTerminal(int status)
	{
		return status == 3 || status == 5;
	}
}

package app.util;

/** OutOfMemoryRetry repeatedly runs a {@link Releasable} until it succeeds or fails
 *  10 times.
 */
public class OutOfMemoryRetry
/*****************************************************************************/
{
	/** Runs a releasable and retries it up to 10x in case of OutOfMemoryErrors.
	 *  If there is still an OutOfMemoryError after the 10 attempts, it is passed
	 *  to the caller.
	 */
	public static void retryOnOutOfMemory(Releasable task) throws OutOfMemoryError
	/*************************************************************************/
	{
		int count = 0;
		while (true)
		{
			try
			{
				task.release();
				break;  // If the task is released successfully, we're done.
			}
			catch (OutOfMemoryError e)
			{
				// The tenth failure is rethrown. That gives at most ten attempts, with nine gc
				// calls between them.
				if (++count == 10)
					// The task was attempted 10 times unsuccessfully.  Give up.
					throw e;
				
				// A request to reclaim memory before the next attempt. The task must cope with
				// running again after a partial run.
				System.gc();
			}
		}
	} // end retryOnOutOfMemory()
	
} // end class OutOfMemoryRetry

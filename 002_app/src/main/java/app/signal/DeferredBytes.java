package app.signal;

import app.util.OutOfMemoryRetry;

/** 
	Allows a set of bytes to be stored within a deferred state,
	until needed.  Provides automatic retry on out-of-memory errors.
*/
public class DeferredBytes
{
	protected DeferredBytes() {}

	public byte[] fetch(int estimSize)
	{
		OutOfMemoryRetry.retryOnOutOfMemory(new FillTask(this, estimSize));
		return bytes;
	}

	/**
	 * Returns the array it stores, so a caller can store and use it in one expression.
	 */
	static byte[] storeBytes(DeferredBytes dest, byte[] bytes)
	{
		dest.bytes = bytes;
		return bytes;
	}

	private byte[] bytes;
}

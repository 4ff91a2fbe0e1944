package app.util;

/**
 * A <b>Releasable</b> entity holds resources that are freed by a call
 * to its <code>release</code> method.
 */

public interface Releasable
{
	/**
	 * Release this entity, freeing its underlying resources (if any).
	 *
	 */ 
	void release() throws OutOfMemoryError;

}

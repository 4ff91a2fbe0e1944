package app.util;

/** A Trigger denotes an entity that allows other entities to control
 *  the firing of some action.
 */
public interface Trigger
/*****************************************************************************/
{
	/** Fires the trigger. */
	public void fire();
	
} // end Trigger

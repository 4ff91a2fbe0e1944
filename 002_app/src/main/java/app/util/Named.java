package app.util;

/** Named defines classes that have a name.
 */
public interface Named
/****************************************************************************************/
{
	/** Returns the name of this object. */
	public String getName();
	
} // end Named

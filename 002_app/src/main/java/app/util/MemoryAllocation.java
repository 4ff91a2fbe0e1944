package app.util;

import javax.swing.Icon;

import clo.brp.ui.IconProvider;

/**
 * A MemoryAllocation pairs a name with a size, an optional icon and an
 * optional {@link Trigger} that frees it when {@link #deallocate2()} is called.
 *
 */

public class MemoryAllocation implements Named, IconProvider
{
	private String name;
	private Icon icon;
	private Trigger allocator;
	private int size;

	private MemoryAllocation() {}

	/** Creates a <code>MemoryAllocation</code>.
	 *
	 * @param name the name of the allocation
	 * @param size the size of the allocation
	 * @param allocator the trigger fired on deallocation, or null
	 */

	public MemoryAllocation(String name, int size, Trigger allocator)
	{
		this.name = name;
		this.size = size;
		this.allocator = allocator;
	}


	public String getName() { return name; }
	/**
	 * Prefix "audio" on "buf" gives "audio.buf"; repeated calls keep stacking prefixes.
	 */
	public void prefixName(String prefix) { name = prefix + separator + name; }
	public String toString() { return name; }



	public int getSize() { return size; }

	public void setSize(int size) { this.size = size; }



	public Icon getIcon() { return icon; }

	public void setIcon(Icon icon) { this.icon = icon; }


	/**
	 * Static, so every allocation shares one separator.
	 */
	private	static String separator = ".";

	public static String getSeparator() { return separator; }


	/**
	 * True whenever a trigger was given, whether or not it has fired.
	 */
	public boolean isAllocated() { return allocator != null; }



	public void deallocate2() throws UnsupportedOperationException
	{
		if (null == allocator)
			throw new UnsupportedOperationException ("deallocate() is not implemented for this MemoryAllocation");
			
		// Changes no state here, so each call fires the trigger again.
		allocator.fire();
	}
}

package app.raven.ui;

/**
 * Class representing a named option.
 */
public class NamedOption
	implements PositionDescriptor
{
	private String name;
	private boolean checkable;
	private int index;

	/**
	 * Creates a named option with the specified name and index 0.
	 */
	public NamedOption(String name, boolean checkable)
	{
		this(name, checkable, 0);
	}

	/**
	 * Creates a named option with the specified name and correspondent to the specified index.
	 */
	public NamedOption(String name, boolean checkable, int index)
	{
		this.name = name;
		this.checkable = checkable;
		this.index = index;
	}

	/**
	 * Returns name of this option.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the index of this option.
	 */
	public int getDirection()
	{
		return index;
	}

	/**
	 * Checks whether this descriptor has the same name as the specified one.
	 */
	public boolean equals(Object obj)
	{
		// Equality is by name only; checkable and index are ignored.
		if (!(obj instanceof PositionDescriptor))
			return false;
		return name.equals(((PositionDescriptor)obj).getName());
	}

	/**
	 * Returns a hash code based on the name of this option.
	 */
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Returns the user representation of this descriptor.
	 */
	public String toString()
	{
		return getName();
	}
}

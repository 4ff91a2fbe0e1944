package app.raven.ui;

import clo.brp.util.eqrelation.EquivalenceRelation;

/**
 * Equivalence relation associated with a linkable option.
 */
public class LinkableClass
	extends EquivalenceRelation
{
	private PositionDescriptor option;

	/**
	 * Creates a linkable class with the specified option.
	 */
	public LinkableClass(PositionDescriptor option)
	{
		// The relation is named after the option, the same key LinkageManager uses in
		// classesByName.
		super(option.getName());
		this.option = option;
	}

	/**
	 * Returns the option associated with this class.
	 */
	public PositionDescriptor getOption()
	{
		return option;
	}
}

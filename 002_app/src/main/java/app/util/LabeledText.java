package app.util;

import java.awt.Component;

/**
 * A LabeledText is text with a description, group name and hint.
 *
 * <BR><BR> The string passed to the constructor is the label. This string is
 * also what {@link #toString()} returns.
 */
 public class LabeledText implements Described
{
	/**
	 * The label doubles as the description and the toString text; the description field is stored
	 * but never returned.
	 */
	protected String label;
	protected Component owner;
	protected String groupName;
	protected String hint;
	protected String description;

	public LabeledText()
	{
	this("");
	}

	public LabeledText(String label)
	{
		this (label,"","","");
	}

	public LabeledText(String label, String description, String groupName, String hint)
	{
		this(label, description, groupName, hint, null);
	}

	/**
	 * Owner may be null; the shorter constructors pass null for it and empty strings for the other
	 * texts.
	 */
	public LabeledText(String label, String description, String groupName, String hint, Component owner)
	{
		this.label=label;
		this.description = description;
		this.groupName=groupName;
		this.hint=hint;
		this.owner = owner;
	}

	/**
	 * Returns the label, not the description field.
	 */
	public String getDescription()  {	return label;	}

	protected void setLabel(String label) {	this.label = label;	}

	public String toString() {return this.getDescription();}
}

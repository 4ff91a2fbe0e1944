/*
 * Saved form of one linkage type: its name, next class id and classes.
 */
package app.raven.ui;

class TypeLinkState
	implements java.io.Serializable
{
	static final long serialVersionUID = -6690512525722960556L;
	protected String typeName;
	protected int nextClassId;
	protected java.util.ArrayList classStates;
}

/*
 * Serializable root of saved linkages: a list of TypeLinkState records.
 */
package app.raven.ui;

class RelationStates
	implements java.io.Serializable
{
	static final long serialVersionUID = 7760841497261041070L;
	protected java.util.ArrayList relationStates;
}

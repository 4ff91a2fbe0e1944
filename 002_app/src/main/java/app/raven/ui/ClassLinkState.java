/*
 * Saved form of one equivalence class: name, default flag, owning frame serial and linked view
 * states.
 */
package app.raven.ui;

class ClassLinkState
	implements java.io.Serializable
{
	static final long serialVersionUID = -8499899501313398643L;
	protected String className;
	protected boolean defaultClass;
	protected long frameSerialNumberIfDefault;
	protected java.util.ArrayList linkableStates;
}

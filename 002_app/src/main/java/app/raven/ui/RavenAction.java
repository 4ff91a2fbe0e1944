package app.raven.ui;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action whose name also serves as its tooltip. setName keeps the two in step.
 */
public abstract class RavenAction extends AbstractAction {
	private boolean enabled = false;
	
	/**
	 *	Create a new action instance.
	 *
	 *	@param name		The action name.
	 *	@param icon		The action icon.
	 */
	public RavenAction(String name, Icon icon) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, name);
	}
	
	/**
	 *	Create a new action instance.
	 *
	 *	@param name		The action name.
	 */
	public RavenAction(String name) {
		super(name);
		putValue(SHORT_DESCRIPTION, name);
	}
	
	/** Hook for subclasses; does nothing by default. */
	public void perform() { }
	
	/**
	 *	Set the name of this action.
	 *
	 *	@param name	The action name.
	 */
	public void setName(String name) {
		putValue(Action.NAME, name);
		putValue(Action.SHORT_DESCRIPTION, name);
	}
	
	/**
	 *	Set the mnemonic of this action.
	 *
	 *	@param character	The mnemonic
	 */
	public void setMnemonic(char character) {
		// Stored as the character's integer code, so 'S' gives 83. Letter key codes equal the
		// upper-case characters, so pass upper-case letters.
		putValue(Action.MNEMONIC_KEY, new Integer(character));
	}
	
	/**
	 *	Set the accelerator for this action.
	 *
	 *	@param stroke	The accelerator key stroke.
	 */
	public void setAccelerator(KeyStroke stroke) {
		putValue(Action.ACCELERATOR_KEY, stroke);
	}
	
	/**
	 *	Set the small icon for this action.
	 *
	 *	@param icon		The action icon.
	 */
	public void setSmallIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}
}

package app.raven.ui;

import app.view.raven.event.ViewStateAdapter;

/**
 * Listener for updating the <code>Edit</code> menu of the <code>MainFrame</code> class.
 */
class EditMenuListener
	extends ViewStateAdapter
{
	private MainFrame._EditMenu menu;

	EditMenuListener(MainFrame._EditMenu menu)
	{
		this.menu = menu;
	}

	/**
	 * Called when the undo command must be set to the specified caption and enabled state.
	 */
	public void undoStateChanged(boolean enabled, String caption)
	{
		// A null caption gives a plain "Undo". Otherwise the caption follows after a space, e.g.
		// "Undo Delete".
		if (caption != null)
			menu.mitUndo.setText("Undo " + caption);
		else
			menu.mitUndo.setText("Undo");
		// The text is updated even when the item is being disabled.
		menu.mitUndo.setEnabled(enabled);
	}

	/**
	 * Called when the redo command must be set to the specified caption and enabled state.
	 */
	public void redoStateChanged(boolean enabled, String caption)
	{
		// The same rule applies here: null gives "Redo", otherwise "Redo " plus the caption.
		if (caption != null)
			menu.mitRedo.setText("Redo " + caption);
		else
			menu.mitRedo.setText("Redo");
		menu.mitRedo.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the cut command.
	 */
	public void cutStateChanged(boolean enabled)
	{
		menu.mitCut.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the copy command.
	 */
	public void copyStateChanged(boolean enabled)
	{
		menu.mitCopy.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the paste command.
	 */
	public void pasteStateChanged(boolean enabled)
	{
		menu.mitPaste.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the delete command.
	 */
	public void deleteStateChanged(boolean enabled)
	{
		menu.mitDelete.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the select all command.
	 */
	public void selectAllStateChanged(boolean enabled)
	{
		menu.mitSelectAll.setEnabled(enabled);
	}
}

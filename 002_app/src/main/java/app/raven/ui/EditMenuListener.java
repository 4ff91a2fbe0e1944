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
	public void setCaption(boolean enabled, String caption)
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
	public void setTooltip(boolean enabled, String caption)
	{
		// The same rule applies here: null gives "Redo", otherwise "Redo " plus the caption.
		if (caption != null)
			menu.mitRedo.setText("Redo " + caption);
		else
			menu.mitRedo.setText("Redo");
		menu.mitRedo.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the selection command.
	 */
	public void setSelectable(boolean enabled)
	{
		menu.mitSelect.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the zoom command.
	 */
	public void setZoomable(boolean enabled)
	{
		menu.mitZoom.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the drag command.
	 */
	public void setDraggable(boolean enabled)
	{
		menu.mitDrag.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the scroll command.
	 */
	public void setScrollable(boolean enabled)
	{
		menu.mitScroll.setEnabled(enabled);
	}

	/**
	 * Called to update the status of the restore command.
	 */
	public void setHighlighted(boolean enabled)
	{
		menu.mitRestore.setEnabled(enabled);
	}
}

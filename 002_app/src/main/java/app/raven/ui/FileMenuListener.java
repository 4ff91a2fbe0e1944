package app.raven.ui;

import app.view.raven.event.ViewStateAdapter;

/**
 * Listener for updating the <code>File</code> menu of the <code>MainFrame</code> class.
 */
class FileMenuListener
	extends ViewStateAdapter
{
	private MainFrame._FileMenu menu;

	FileMenuListener(MainFrame._FileMenu menu)
	{
		this.menu = menu;
	}

	/**
	 * Empty: open, close and export changes leave the File menu unchanged.
	 */
	public void openStateChanged(boolean enabled)
	{
	}

	public void saveStateChanged(boolean enabled)
	{
		// The flag enables or disables the menu item; it does not check it.
		menu.mitSave.setEnabled(enabled);
	}

	public void saveAsStateChanged(boolean enabled)
	{
		menu.mitSaveAs.setEnabled(enabled);
	}

	public void closeStateChanged(boolean enabled)
	{
	}

	public void exportStateChanged(boolean enabled)
	{
	}

	public void printStateChanged(boolean enabled)
	{
		menu.mitPrint.setEnabled(enabled);
	}

	public void pageSetupStateChanged(boolean enabled)
	{
		menu.mitPageSetup.setEnabled(enabled);
	}
}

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
	 * Empty: grid, tick and border changes leave the File menu unchanged.
	 */
	public void setGridVisible(boolean visible)
	{
	}

	public void setAxisVisible(boolean visible)
	{
		// The flag enables or disables the menu item; it does not check it.
		menu.mitAxis.setEnabled(visible);
	}

	public void setLabelsVisible(boolean visible)
	{
		menu.mitLabels.setEnabled(visible);
	}

	public void setTicksVisible(boolean visible)
	{
	}

	public void setBordersVisible(boolean visible)
	{
	}

	public void setFillVisible(boolean visible)
	{
		menu.mitFill.setEnabled(visible);
	}

	public void setLegendVisible(boolean visible)
	{
		menu.mitLegend.setEnabled(visible);
	}
}

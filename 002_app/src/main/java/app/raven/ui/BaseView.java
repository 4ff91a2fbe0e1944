/*
 * Holds what each view in an internal frame shares: title, icon, a private color scheme, a list of
 * linkable items led by the color scheme item, and a notifier for view events. Scheme edits reach
 * onColorSchemeChanged through a change listener, which refreshes, calls onDataChanged and fires
 * event 6 unless a refresh is already running. Brightness and contrast are unsupported here and
 * their accessors throw. dispose detaches the listener, unregisters from the preset manager and
 * nulls most references.
 */
package app.raven.ui;

import app.config.preset.Preset;
import app.config.preset.PresetManager;
import app.view.raven.event.ViewListener;
import app.view.raven.event.ViewNotifier;
import clo.brp.raven.state.StateHolder;
import clo.brp.ui.ColorScheme;
import clo.brp.ui.IconProvider;
import app.util.Named;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BaseView
	implements Named, IconProvider
{
	protected InternalFrame frame;
	protected String title, subtitle;
	protected int type;
	protected Icon icon;
	protected boolean active, selected;
	protected ColorScheme colorScheme;
	protected ChangeListener colorSchemeListener;
	/**
	 * Raised by refresh while update runs, so scheme changes made during the redraw start no
	 * second refresh or event.
	 */
	protected boolean updating;
	protected ColorSchemeItem panel;
	protected List linkables;
	protected ViewNotifier dispatcher;

	public BaseView(InternalFrame frame, String name, int type, Icon icon)
	{
		this.frame = frame;
		this.title = name;
		this.type = type;
		this.icon = icon;
		linkables = new ArrayList();
		dispatcher = new ViewNotifier(this);
		colorScheme = new ColorScheme("Default");
		initListeners();
		panel = new ColorSchemeItem(this);
		addLinkable(panel);
		// Overwrites the -1 field initializer, which has already run, with a value from
		// StateHolder.
		serialNumber = StateHolder.getValue();
	}

	protected void initListeners()
	{
		colorSchemeListener = new ChangeListener() {
			private final BaseView view = BaseView.this;
			public void stateChanged(ChangeEvent evt) {
				view.onColorSchemeChanged();
			}
		};
		colorScheme.addChangeListener(colorSchemeListener);
	}

	protected void onColorSchemeChanged()
	{
		if (!updating) {
			refresh();
			onDataChanged();
			dispatcher.fireEvent(6);
		}
	}

	protected void refresh()
	{
		// Restores the saved value rather than clearing it, so a nested refresh leaves the outer
		// one still marked.
		boolean save = updating;
		updating = true;
		update();
		updating = save;
	}

	public InternalFrame getFrame()
	{
		return frame;
	}

	public String getName()
	{
		return title;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public JMenu getMenu()
	{
		return null;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean supportsBrightness()
	{
		return false;
	}

	public boolean supportsContrast()
	{
		return false;
	}

	public void setBrightness(double brightness)
	{
		throw new UnsupportedOperationException(
			"View \"" + getName() + "\" does not support this operation.");
	}

	public double getBrightness()
	{
		throw new UnsupportedOperationException(
			"View \"" + getName() + "\" does not support this operation.");
	}

	public void setContrast(double contrast)
	{
		throw new UnsupportedOperationException(
			"View \"" + getName() + "\" does not support this operation.");
	}

	public double getContrast()
	{
		throw new UnsupportedOperationException(
			"View \"" + getName() + "\" does not support this operation.");
	}

	public ColorScheme getColorScheme()
	{
		return colorScheme;
	}

	/**
	 * A different scheme is cloned, so later edits to the caller's object do not reach this view.
	 * The listener is off while update runs on the clone, so colors written during the update do
	 * not call onColorSchemeChanged. The item, view listeners and frame are then told directly,
	 * and the frame must be a SignalFrame for that cast.
	 */
	public final void setColorScheme(ColorScheme scheme)
	{
		if (scheme != colorScheme) {
			scheme = (ColorScheme)scheme.clone();
			colorScheme.removeChangeListener(colorSchemeListener);
			colorScheme = scheme;
			update();
			colorScheme.addChangeListener(colorSchemeListener);
			panel.fireChanged();
			dispatcher.fireEvent(6);
			((SignalFrame)getFrame()).updateColors();
		}
	}

	protected void update()
	{
	}

	protected void onDataChanged()
	{
	}

	protected Color getColorOrDefault(String name, Color defaultColor)
	{
		// A missing color is written into the scheme with the default, so later lookups find it.
		Color color  = colorScheme.getColor(name);
		if (color == null) {
			colorScheme.setColor(name, defaultColor);
			color = defaultColor;
		}
		return color;
	}

	public NamedItem[] getLinkables()
	{
		// Copies in insertion order, so index 0 is the color scheme item added by the constructor.
		NamedItem[] items = new NamedItem[linkables.size()];
		int i = 0;

		for (Iterator it = linkables.iterator(); it.hasNext();)
			items[i++] = (NamedItem)it.next();
		return items;
	}

	public NamedItem getLinkable(String name)
	{
		for (Iterator it = linkables.iterator(); it.hasNext();) {
			NamedItem item = (NamedItem)it.next();
			// Matches on the name of each item's option; the first match wins, and null means
			// none.
			if (item.getSchemeFactory().getName().equals(name))
				return item;
		}
		return null;
	}

	protected void addLinkable(NamedItem item)
	{
		linkables.add(item);
	}

	/**
	 * Attaches the speficied <code>ViewListener</code> to this view.
	 */
	public void addViewListener(ViewListener listener)
	{
		dispatcher.addListener(listener);
	}

	/**
	 * Returns the user representation of this view.
	 */
	public String toString()
	{
		return getName();
	}

	public void dispose()
	{
		// The listener is removed before release nulls colorScheme.
		colorScheme.removeChangeListener(colorSchemeListener);
		PresetManager.getInstance().unregister(this);
		release();
	}

	protected void release()
	{
		colorScheme = null;
		colorSchemeListener = null;
		panel = null;
		icon = null;
		linkables = null;
		frame = null;
		subtitle = null;
		dispatcher = null;
	}

	public void finalize()
	{
	}

	protected long serialNumber = -1L;

	public void applyPreset(Preset preset)
	{
		ViewPreset viewPreset = (ViewPreset)preset;

		// The store call runs even for a null preset. A non-null one is merged into a copy of the
		// current scheme and goes through setColorScheme, so the usual notifications follow.
		PresetManager.getInstance().store(
			panel.getEquivalenceClass(), ColorScheme.getDefault(), viewPreset);
		if (viewPreset != null) {
			ColorScheme colorScheme = (ColorScheme)this.colorScheme.clone();

			colorScheme.merge(viewPreset.getColorScheme());
			setColorScheme(colorScheme);
		}
	}
}

package clo.brp.ui;

import app.event.ChangeSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

/**
 * A named set of named colors, such as "Background" or "Waveform", that a view paints with. A
 * change of a color is reported to the change listeners.
 */
public class ColorScheme implements Cloneable, Serializable {
	static final long serialVersionUID = 1L;

	private static ColorScheme defaultScheme = new ColorScheme("Default");

	private String name;
	private Map colors = new TreeMap();
	/** The icon shown for the scheme as a whole, if any. */
	private transient Icon icon;
	private transient ChangeSupport changeSupport = new ChangeSupport(this);

	public ColorScheme(String name) {
		this.name = name;
	}

	public ColorScheme(String name, Icon icon) {
		this(name);
		this.icon = icon;
	}

	/**
	 * The scheme whose colors views take when they have none of their own.
	 */
	public static ColorScheme getDefault() {
		return defaultScheme;
	}

	public String getName() {
		return name;
	}

	public Icon getIcon() {
		return icon;
	}

	public Color getColor(String colorName) {
		return (Color) colors.get(colorName);
	}

	public void setColor(String colorName, Color color) {
		if (!color.equals(colors.put(colorName, color)))
			changeSupport.fireStateChanged();
	}

	/** The color names, in alphabetical order. */
	public String[] getNames() {
		return (String[]) colors.keySet().toArray(new String[0]);
	}

	/** A swatch of the named color. */
	public Icon getIcon(String colorName) {
		final Color color = getColor(colorName);
		return new Icon() {
			public int getIconWidth() {
				return 16;
			}

			public int getIconHeight() {
				return 16;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(color);
				g.fillRect(x + 1, y + 1, 14, 14);
				g.setColor(Color.black);
				g.drawRect(x, y, 15, 15);
			}
		};
	}

	/** Takes every color of the other scheme, and its name. */
	public void merge(ColorScheme other) {
		name = other.name;
		icon = other.icon;
		colors.putAll(other.colors);
		changeSupport.fireStateChanged();
	}

	/** Takes the colors of the other scheme that this one lacks. */
	public void fillFrom(ColorScheme other) {
		for (Iterator i = other.colors.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			if (!colors.containsKey(entry.getKey()))
				colors.put(entry.getKey(), entry.getValue());
		}
		changeSupport.fireStateChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		changeSupport.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeSupport.removeChangeListener(listener);
	}

	/** A copy with its own colors and no listeners. */
	public Object clone() {
		ColorScheme copy = new ColorScheme(name, icon);
		copy.colors.putAll(colors);
		return copy;
	}

	public String toString() {
		return name;
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		changeSupport = new ChangeSupport(this);
	}
}

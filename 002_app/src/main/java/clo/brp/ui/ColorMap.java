package clo.brp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

import app.event.ChangeSource;
import app.event.ChangeSupport;

/**
 * Base class for color maps. Contains utility functions for setting
 * brightness and contrast and for converting data to an RGB image.
 *
 * @see #mapToRgb
 */
public abstract class ColorMap
	implements Cloneable, ChangeSource, Serializable
{
	/** ColorMaps are serializable. */
	static final long serialVersionUID = 6081114779001147935L;
	
	/** Name of the colormap, may be null. */
	protected String mName = null;
	
	/** Lower limit of the colormap. */
	protected float mLowerLimit;
	
	/** Upper limit of the colormap. */
	protected float mUpperLimit;
	
	/** Brightness offset constant. */
	protected double mBrightnessOffset = 0.0;
	
	/** Brightness range constant. */
	protected double mBrightnessRange = 150.0;
	
	/** Contrast range constant. */
	protected double mContrastRange = 150.0;

	/**
	 * Transient, so it is not serialized; readObject creates a new one.
	 */
	private transient ChangeSupport changeSupport;
		
	/** Creates a ColorMap. */
	public ColorMap() {
		// Field initializers have already run, so this uses offset 0 and both ranges 150: lower =
		// 0 + 0.5*150 - 0.5*150/2 = 37.5, upper = 112.5.
		mLowerLimit = computeLowerLimit(0.5, 0.5);
		mUpperLimit = computeUpperLimit(0.5, 0.5);
		changeSupport = new ChangeSupport(this);
	}

	/**
	 * Provides common checking of lower and upper limit arguments.
	 *
	 * @param aLowerLimit brightness/contrast lower index of colormap
	 * @param aUpperLimit brightness/contrast upper index of colormap
	 * @throw IllegalArgumentException if the lower limit is greater than the
	 *    upper limit
	 */
	protected void checkLimits(float aLowerLimit, float aUpperLimit) {
		if (aLowerLimit > aUpperLimit) {
			throw new IllegalArgumentException("Lower limit must not exceed upper limit.");
		}
	}

	/**
	 * Returns a deep-copy of this color map.
	 * 
	 * @return returns copy of this instance.
	 */
	public abstract Object clone();

	/**
	*  Sets the lower and upper limits.
	*/
	public abstract void setLimits(float aLowerLimit, float aUpperLimit);

	/**
	 * Sets the brightness and contrast constants and then the brightness and contrast.
	 */
	public void setParameters(double aBrightnessOffset,
							  double aBrightnessRange,
							  double aContrastRange,
							  double aBrightness,
							  double aContrast) {
		checkBrightnessRange(aBrightnessRange);
		checkContrastRange(aContrastRange);
		checkBrightness(aBrightness);
		checkContrast(aContrast);
		mBrightnessOffset = aBrightnessOffset;
		mBrightnessRange = aBrightnessRange;
		mContrastRange = aContrastRange;
		// All four checks run before any field is stored, so an invalid argument leaves everything
		// unchanged; the constants are stored before updateLimits so the new limits use them.
		updateLimits(aBrightness, aContrast);
	}

	protected void checkBrightnessRange(double aBrightnessRange) {
		if (aBrightnessRange < 0.0) {
			throw new IllegalArgumentException("Brightness range cannot be less than zero.");
		}
	}

	protected void checkContrastRange(double aContrastRange) {
		if (aContrastRange < 0.0) {
			throw new IllegalArgumentException("Contrast range cannot be less than zero.");
		}
	}

	protected void checkBrightness(double aBrightness) {
		if (aBrightness < 0.0) {
			throw new IllegalArgumentException("Brightness cannot be less than zero.");
		}
		if (aBrightness > 1.0) {
			throw new IllegalArgumentException("Brightness cannot be greater than one.");
		}
	}

	protected void checkContrast(double aContrast) {
		if (aContrast < 0.0) {
			throw new IllegalArgumentException("Contrast cannot be less than zero.");
		}
		if (aContrast > 1.0) {
			throw new IllegalArgumentException("Contrast cannot be greater than one.");
		}
	}

	protected void updateLimits(double aBrightness, double aContrast) {
		setLimits(computeLowerLimit(aBrightness, aContrast),
				  computeUpperLimit(aBrightness, aContrast));
	}

	protected float computeLowerLimit(double aBrightness, double aContrast) {
		// The window centre is offset + brightness*brightnessRange and its width is (1 -
		// contrast)*contrastRange; contrast 1 gives a zero-width window, contrast 0 the full
		// contrast range.
		return (float) (mBrightnessOffset
						+ aBrightness * mBrightnessRange
						- (1.0 - aContrast) * mContrastRange / 2.0);
	}

	protected float computeUpperLimit(double aBrightness, double aContrast) {
		return (float) (mBrightnessOffset
						+ aBrightness * mBrightnessRange
						+ (1.0 - aContrast) * mContrastRange / 2.0);
	}

	public double getBrightnessOffset() {
		return mBrightnessOffset;
	}

	public double getBrightnessRange() {
		return mBrightnessRange;
	}

	public double getContrastRange() {
		return mContrastRange;
	}
	
	/**
	* Sets the brightness for this colormap.
	* Brightness ranges from zero to one.
	*/
	public void setBrightness(double aBrightness) {
		setBrightnessAndContrast(aBrightness, getContrast());
	}
	
	/**
	* Sets the contrast for this colormap.
	* Contrast ranges from zero to one.
	*/
	public void setContrast(double aContrast) {
		setBrightnessAndContrast(getBrightness(), aContrast);
	}
	
	public void setBrightnessAndContrast(double aBrightness, double aContrast) {
		// When both values already match nothing is checked and setLimits is not called.
		if (aBrightness != getBrightness() || aContrast != getContrast()) {
			checkBrightness(aBrightness);
			checkContrast(aContrast);
			updateLimits(aBrightness, aContrast);
		}
	}

	/**
	* Gets the brightness for this colormap.
	* Brightness ranges from zero to one.
	*/
	public double getBrightness() {
		// Inverse of computeLowerLimit and computeUpperLimit: with the defaults, (37.5 + 112.5 -
		// 0) / 300 = 0.5.
		return (mLowerLimit + mUpperLimit - 2.0 * mBrightnessOffset)
				/ (2.0 * mBrightnessRange);
	}
	
	/**
	* Gets the contrast for this colormap.
	* Contrast ranges from zero to one.
	*/
	public double getContrast() {
		// One minus the window width over the contrast range: 1 - 75 / 150 = 0.5 with the
		// defaults.
		return 1.0 - (mUpperLimit - mLowerLimit) / mContrastRange;
	}
	
	/**
	 * Given a value in the range [0.0,1.0] this function returns the
	 * interpolated value of the range [mLowerLimit, mUpperLimit].
	 *
	 * @return interpolated value
	 */
	public double interpolate(double pos) {
		// pos 0 gives the lower limit and pos 1 the upper; values outside 0..1 extrapolate rather
		// than clamp.
		return pos * mUpperLimit + (1.0 - pos) * mLowerLimit;
	}

	public void setName(String aName) {
		mName = aName;
	}
	
	public String getName() {
		return mName;
	}

	public abstract Color getColor(float value);

	public abstract void mapToRgb(float[][] img, int x0, int y0,
								  int sizeX, int sizeY, int[] rgb, int rgbOffset,
								  int rowStride);

	
	////////////////////////////////////////////////////////////////////////////
	// ChangeSource Members
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a change listener.
	 */
	public void addChangeListener(ChangeListener changeListener) {
		changeSupport.addChangeListener(changeListener);
	}

	/**
	 * Removes a change listener.
	 */
	public void removeChangeListener(ChangeListener changeListener) {
		changeSupport.removeChangeListener(changeListener);
	}

	/**
	 * Fires state changed for listeners.
	 */
	protected void fireChange() {
		changeSupport.fireStateChanged();
	}

	/**
	 * Called when the object is deserialized. Sets the brightness and contrast
	 * constants to their defaults before reading and recreates the change support.
	 *
	 * @param inputStream input stream from which the object is read
	 */
	private void readObject(ObjectInputStream inputStream)
		throws IOException, ClassNotFoundException
	{
		// Deserialization runs no field initializers of this class, and defaultReadObject only
		// assigns fields present in the stream, so these defaults apply to any field the stream
		// lacks.
		mBrightnessOffset = 0.0;
		mBrightnessRange = 150.0;
		mContrastRange   = 150.0;

		inputStream.defaultReadObject();
		changeSupport = new ChangeSupport(this);
	}


	public Icon createIcon(final int width, final int height) {
		return new Icon() {

			public int getIconWidth() {
				return width;
			}

			public int getIconHeight() {
				return height;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The previous colour is restored at the end so the caller's Graphics state is
				// left as it was.
				Color oldColor = g.getColor();
				// Draw black border.
				g.setColor(Color.black);
				g.drawRect(x, y, width - 1, height - 1);
				
				// Draw gradient
				int gradientWidth = width - 2;
				for (int i = 0; i != gradientWidth; i++) {
					// Maps the first gradient column to pos 0 and the last to pos 1; width 12
					// leaves 10 columns, so column 9 gets pos 9/9 = 1, the upper limit.
					float index = (float) interpolate((double) i / (gradientWidth - 1));
					g.setColor(ColorMap.this.getColor(index));
					g.drawLine(x + i + 1, y + 1, x + i + 1, y + height - 2);
				}
				// Reset prev. color.
				g.setColor(oldColor);
			}
		};
	}
}

/*
 * Stores value, extent, minimum and maximum as doubles and answers the int-based Swing range model
 * API through a linear mapping, int = scale * double + offset, truncated. The defaults (scale
 * 10000, offset 0) map [0, 1] onto [0, 10000]. Whenever the double extrema change, updateScale
 * recomputes scale and offset so that the new extrema land on the same integers the old ones did.
 * A change event fires only when setDoubleRangeProperties sees a field actually differ.
 */
package clo.brp.ui;

import javax.swing.DefaultBoundedRangeModel;

/** Used by ranged double components such as double sliders. */
public class DoubleBoundedRangeModel extends DefaultBoundedRangeModel {

	static final long serialVersionUID = -5158212171865140542L;

	protected boolean mAdjusting = false;
	protected double mValue = 0.0;
	protected double mExtent = 0.0;
	protected double mMin = 0.0;
	protected double mMax = 1.0;
	protected double mDoubleToIntScale = 10000.0;
	protected double mInvDoubleToIntScale = 1.0 / mDoubleToIntScale;
	protected double mDoubleToIntOffset = 0.0;


	public DoubleBoundedRangeModel() {
	}

	public DoubleBoundedRangeModel(double aValue, double aExtent,
								   double aMin, double aMax) {
		if (((aMax < aMin)
			 || (aValue < aMin)
			 || (aValue + aExtent < aValue) // negative extent
			 || (aValue + aExtent > aMax))) {
			throw new IllegalArgumentException("Invalid range properties.");
		}

		mValue = aValue;
		mExtent = aExtent;

		// Update double to integer scale
		int vMin = toIntScale(mMin);
		int vMax = toIntScale(mMax);
		mMin = aMin;
		mMax = aMax;
		updateScale(vMin, vMax);
	}

	public double getDoubleValue() {
		return mValue;
	}
	
	public double getDoubleExtent() {
		return mExtent;
	}
	
	public double getDoubleMinimum() {
		return mMin;
	}
	
	public double getDoubleMaximum() {
		return mMax;
	}
	
	/**
	 * Converts double value to integer.
	 *
	 * @param aValue double value aValue to convert
	 *
	 * @return integer value
	 */
	private int toIntScale(double aValue) {
		// The cast truncates toward zero, so 0.49999 at scale 10000 gives 4999.
		return (int) (mDoubleToIntScale * aValue + mDoubleToIntOffset);
	}
	
	/**
	 * Converts integer value to double.
	 *
	 * @param aValue integer value aValue to convert
	 *
	 * @return double value
	 */
	private double toDoubleValue(int aValue) {
		return mInvDoubleToIntScale * (aValue-mDoubleToIntOffset);
	}

	/**
	 * Updates conversion scale factors given previous extrema.
	 *
	 * @param oldVmin old minimum double to integer scale extrema
	 * @param oldVmax old maximum double to integer scale extrema
	 */
	private void updateScale(int oldVmin, int oldVmax) {
		// Solves for the line that sends mMin to oldVmin and mMax to oldVmax.
		mDoubleToIntScale  = (oldVmax - oldVmin) / (mMax - mMin);
		mDoubleToIntOffset = oldVmin - mDoubleToIntScale * mMin;
		mInvDoubleToIntScale = 1.0 / mDoubleToIntScale;
	}

	public int getValue() {
		return toIntScale(mValue);
	}
	
	public int getExtent() {
		// The extent is a length, so only the scale applies and the offset is left out.
		return (int) (mDoubleToIntScale * mExtent);
	}
	
	public int getMinimum() {
		return toIntScale(mMin);
	}
	
	public int getMaximum() {
		return toIntScale(mMax);
	}
	
	public void setValue(int aValue) {
		setDoubleValue(toDoubleValue(aValue));
	}
	
	public void setExtent(int aExtent) {
		setDoubleExtent(mInvDoubleToIntScale * aExtent);
	}
	
	public void setMinimum(int aMinimum) {
		// Keeps the double minimum and only remaps it onto the given integer; this fires no change
		// event. For example, with [0, 1] and a maximum of 10000, setMinimum(100) yields scale
		// 9900 and offset 100.
		updateScale(aMinimum, toIntScale(mMax));
	}
	
	public void setMaximum(int aMaximum) {
		updateScale(toIntScale(mMin), aMaximum);
	}

	public void setDoubleValue(double aValue) {
		// Clamps into range so that value plus the current extent stays at or below the maximum.
		double  newValue = Math.max(aValue, mMin);
		if (newValue + mExtent > mMax) {
			newValue = mMax - mExtent;
		}
		setDoubleRangeProperties(newValue, mExtent, mMin, mMax, mAdjusting);
	}

	public void setDoubleExtent(double aExtent) {
		double newExtent = Math.max(0, aExtent);
		if (mValue + newExtent > mMax) {
			newExtent = mMax - mValue;
		}
		setDoubleRangeProperties(mValue, newExtent, mMin, mMax, mAdjusting);
	}
	
	public boolean getValueIsAdjusting() {
		return mAdjusting;
	}
	public void setValueIsAdjusting(boolean aAdjusting) {
		setDoubleRangeProperties(mValue, mExtent, mMin, mMax, aAdjusting);
	}
	public void setRangeProperties(int aValue, int aExtent, int aMin,
								   int aMax, boolean aAdjusting) {
		// The extrema come first so that value and extent are converted with the final mapping;
		// each step may fire its own change event.
		setMinimum(aMin);
		setMaximum(aMax);
		setValue(aValue);
		setExtent(aExtent);
		setValueIsAdjusting(aAdjusting);
	}
	
	public void setDoubleRangeProperties(double aValue, double aExtent,
										 double aMin, double aMax,
										 boolean aAdjusting) {
		if (aMin > aMax) {
			throw new IllegalArgumentException("Model minimum cannot exceed maximum.");
		}
		if (aValue > aMax) {
			throw new IllegalArgumentException("Model value cannot exceed maximum.");
		}
		if (aValue < aMin) {
			throw new IllegalArgumentException("Model value must be at least minimum.");
		}
		if (aExtent + aValue > aMax) {
			throw new IllegalArgumentException("Model value plus extent cannot exceed minimum.");
		}
		if (aExtent < 0) {
			throw new IllegalArgumentException("Model extent must be nonnegative.");
		}
		boolean valueHasChanged = (aValue != mValue) || (aExtent != mExtent) || (aMin != mMin) || (aMax != mMax) || (aAdjusting != mAdjusting);
		if (valueHasChanged) {
			mValue = aValue;
			mExtent = aExtent;

			// Update double to integer scale
			int vMin = toIntScale(mMin);
			int vMax = toIntScale(mMax);
			mMin = aMin;
			mMax = aMax;
			updateScale(vMin, vMax);
			
			mAdjusting = aAdjusting;
			fireStateChanged();
		}
	}
}

package clo.brp.ui;

import app.config.Configuration;
import app.signal.SpectrogramParameters;

/**
 * Settings for the spectrogram
 */
public class SpectrogramSettings {
	/**
	 * Currently applied window function name
	 */
	private String windowType;
	/**
	 * Currently used window size
	 */
	private int windowSize;
	/**
	 * Currently applied window function configuration
	 */
	private Configuration windowConfiguration;
	/**
	 * Currently used hop size
	 */
	private int hopSize;

	/**
	 * Overlap percentage
	 */
	private double overlapPercent;

	/**
	 * When true, a window size change derives the hop from the overlap percentage. Otherwise the
	 * overlap is derived from the current hop.
	 */
	private boolean useOverlap = true;

	/**
	 * Current DFT size value
	 */
	private int dftSize;

	/**
	 * Enables DFT size control instead of zero padding
	 */
	private boolean customDft;

	/**
	 * DFT size used when custom DFT size is enabled
	 */
	private int fixedDftSize;

	/**
	 * Current zero padding size
	 */
	private int zeroPadding = 1;

	/**
	 * Current averaging value
	 */
	private int averaging;

	/**
	 * Reference power value
	 */
	private float referencePower;

	/*
	 * Converts the value into the next power of 2
	 */
	public static int nextPowerOfTwo(int value) {
		// For example, 1000 gives log2 of about 9.97, which rounds up to 10, so 1024. An exact
		// power of two returns itself.
		return (int) Math.pow(2, Math.ceil(Math.log(value) / Math.log(2)));
	}

	public int getMinWindowSize() {
		return 4;
	}

	public int getMaxWindowSize() {
		// In custom mode, the window may not exceed the current DFT size.
		return isCustomDft() ? getDftSize() : 65536;
	}

	/**
	 * @return Currently applied window function
	 */
	public String getWindowType() {
		return windowType;
	}

	/**
	 * Set currently applied window function
	 * 
	 * @param windowType
	 */
	public void setWindowType(String windowType) {
		this.windowType = windowType;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {

		// Clamped to [4, max]. The hop is updated before the DFT, and neither step reads the
		// other's result.
		if (windowSize < getMinWindowSize()) {
			windowSize = getMinWindowSize();
		} else if (windowSize > getMaxWindowSize()) {
			windowSize = getMaxWindowSize();
		}

		// An unchanged size skips both recomputations.
		if (windowSize != this.windowSize) {
			this.windowSize = windowSize;
			updateHop();
			updateDft();
		}
	}

	private void updateHop() {
		if (useOverlap) {
			computeHopFromOverlap();
		} else {
			computeOverlapFromHop();
		}
	}

	private void computeHopFromOverlap() {
		// For example, 75% overlap with a 1024 window gives a hop of 256. 100% overlap is clamped
		// to a hop of 1.
		hopSize = (int) Math.round((1 - overlapPercent / 100) * windowSize);
		if (hopSize < 1) {
			hopSize = 1;
		}
	}

	private void computeOverlapFromHop() {
		overlapPercent = getOverlapPercent();
	}

	private void updateDft() {
		if (!customDft) {
			// For example, window 1000 with padding 2 gives 2048. The result is capped at 65536.
			dftSize = nextPowerOfTwo(windowSize * zeroPadding);
			if (dftSize > 65536) {
				dftSize = 65536;
			}

		} else if (windowSize > fixedDftSize) {
			dftSize = nextPowerOfTwo(windowSize);
		} else {
			dftSize = fixedDftSize;
		}
	}

	public Configuration getWindowConfiguration() {
		return windowConfiguration;
	}

	public void setWindowConfiguration(Configuration windowConfiguration) {
		this.windowConfiguration = windowConfiguration;
	}

	public int getHopSize() {
		return hopSize;
	}

	/**
	 * Set current hop size
	 * 
	 * @param hopSize
	 */
	public void setHopSize(int hopSize) {

		if (hopSize < 1) {
			hopSize = 1;
		}

		if (hopSize != this.hopSize) {
			this.hopSize = hopSize;
			computeOverlapFromHop();
		}

	}

	/**
	 * @return percentage of overlapping DFT buffers
	 */
	public double getOverlapPercent() {
		// Returns NaN while windowSize is still 0.
		return 100.0 * (windowSize - hopSize) / windowSize;
	}

	private double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	public int getDftSize() {
		return dftSize;
	}

	public void setDftSize(int dftSize) {
		// Not clamped. Outside custom mode it only re-derives the zero padding, and the next
		// window change replaces dftSize.
		this.dftSize = dftSize;
		updateFixedDft();
	}

	private void updateFixedDft() {
		if (customDft) {
			fixedDftSize = dftSize;
		} else {
			updateZeroPadding();
		}
	}

	public boolean isCustomDft() {
		return customDft;
	}

	private void updateZeroPadding() {
		// For example, DFT 4096 with window 1000 gives log2 difference 2.03, floored to 2, so
		// padding 4.
		zeroPadding = (int) Math.pow(2, (int) Math.floor(log2(dftSize) - log2(windowSize)));
	}

	/**
	 * @return Currently used averaging
	 */
	public int getAveraging() {
		return averaging;
	}

	/**
	 * Set averaging value, must be >0
	 * 
	 * @param averaging
	 */
	public void setAveraging(int averaging) {

		// Values below 1 are raised to 1 rather than rejected.
		if (averaging < 1) {
			averaging = 1;
		}

		this.averaging = averaging;
	}

	/**
	 * @return Currently used reference power
	 */
	public float getReferencePower() {
		return referencePower;
	}

	/**
	 * Set reference power, must be >=0
	 * 
	 * @param referencePower
	 */
	public void setReferencePower(float referencePower) {
		// Negative values become 0 rather than being rejected.
		if (referencePower < 0) {
			referencePower = 0;
		}

		this.referencePower = referencePower;
	}

	/**
	 * @return spectrogram parameters copy
	 */
	public SpectrogramParameters toParameters() {
		SpectrogramParameters params = new SpectrogramParameters();

		params.windowType = getWindowType();
		params.windowSize = getWindowSize();
		params.windowConfiguration = getWindowConfiguration();
		params.hopSize = getHopSize();

		params.dftSize = getDftSize();
		params.averaging = getAveraging();
		params.referencePower = getReferencePower();
		return params;
	}

	public void fromParameters(SpectrogramParameters params) {
		// The window size is set before the hop and the DFT size, so those setters see the new
		// window. Their explicit values then replace the ones setWindowSize derived.
		setWindowType(params.windowType);
		setWindowSize(params.windowSize);
		setWindowConfiguration(params.windowConfiguration);
		setHopSize(params.hopSize);
		setDftSize(params.dftSize);
		setAveraging(params.averaging);
		setReferencePower(params.referencePower);
	}
}

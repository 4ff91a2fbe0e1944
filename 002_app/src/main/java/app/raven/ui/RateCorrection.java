package app.raven.ui;

import java.io.Serializable;

/**
 * Serializable holder of a single rate multiplier, 1.0 by default.
 */
public class RateCorrection implements Serializable {
	
	static final long serialVersionUID = 0;
	
	public double rateMultiplier;
	
	/**
	 *	Create a rate correction with a multiplier of 1.
	 */
	public RateCorrection() {
		this(1.0);
	}
	
	/**
	 *	Create a rate correction.
	 */
	public RateCorrection(double rateMultiplier) {
		this.rateMultiplier = rateMultiplier;
	}
	
	/**
	 *	Create a rate correction by copying data from another configuration.
	 */
	public RateCorrection(RateCorrection config) {
		// Copy constructor; config must not be null.
		rateMultiplier = config.rateMultiplier;
	}
}

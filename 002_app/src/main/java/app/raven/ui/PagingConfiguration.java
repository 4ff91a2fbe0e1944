package app.raven.ui;

import app.raven.Application;
import app.util.PropertyManager;

import java.io.Serializable;

/**
 * Paging settings of a sound window. serialVersionUID is fixed, so field changes must stay
 * compatible with instances that are already serialized.
 */
public class PagingConfiguration implements Serializable {
	
	static final long serialVersionUID = -2431290299260667957L;
	
	private static final String defaultPageSizeKey = Application.getPrefKey("ui.soundWindow.paging.defaultPageSize");
	private static final String defaultPageIncrementKey = Application.getPrefKey("ui.soundWindow.paging.defaultPageIncrement");
	private static final String defaultStepIncrementKey = Application.getPrefKey("ui.soundWindow.paging.defaultStepIncrement");
	
	public double pageSize, largePageIncrement, smallPageIncrement;
	public Serializable uiState;
	
	/**
	 *	Return the default large page increment as a fraction of the page.
	 *
	 *	@return		The large page increment.
	 */
	public static double getLargePageIncrement() {
		// The preference is a percentage, so 90 becomes 0.90. Zero or negative falls back to 0.90,
		// while values above 100 pass through, so 150 gives 1.5.
		double factor = (PropertyManager.getDouble(defaultPageIncrementKey, 90) / 100.0);
		if (factor <= 0) {
			factor = 0.90;
		}
		return factor;
	}
	
	/**
	 *	Return the default small page increment as a fraction of the page.
	 *
	 *	@return		The small page increment.
	 */
	public static double getSmallPageIncrement() {
		// Same rule as the large increment: 10 becomes 0.10, and zero or negative falls back to
		// 0.10.
		double factor = (PropertyManager.getDouble(defaultStepIncrementKey, 10) / 100.0);
		if (factor <= 0) {
			factor = 0.10;
		}
		return factor;
	}
	
	/**
	 *	Create a configuration holding the default page sizes.
	 */
	public PagingConfiguration() {
		// Passes 90 and 10 as given, not the fractions returned by the two preference methods.
		this(60, 90, 10);
	}
	
	/**
	 *	Create a paging configuration.
	 *
	 *	@param pageSize			The page size in seconds.
	 *	@param largeIncrement	The increment for large page flips.
	 *	@param smallIncrement	The increment for small page flips.
	 */
	public PagingConfiguration(double pageSize, double largeIncrement, double smallIncrement) {
		this(pageSize, largeIncrement, smallIncrement, null);
	}
	
	/**
	 *	Create a paging configuration.
	 *
	 *	@param pageSize			The page size in seconds.
	 *	@param largeIncrement	The increment for large page flips.
	 *	@param smallIncrement	The increment for small page flips.
	 *	@param state			The UI state.
	 */
	public PagingConfiguration(double pageSize, double largeIncrement, double smallIncrement, Serializable state) {
		this.pageSize = pageSize;
		this.largePageIncrement = largeIncrement;
		this.smallPageIncrement = smallIncrement;
		this.uiState = state;
	}
}

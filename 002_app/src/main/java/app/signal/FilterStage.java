/*
 * Builds a graph that trims the input signal to a window around the requested extent, widened by
 * the coefficient count, and connects it to the "Input" of a FirFilter holding its own copy of the
 * coefficients.
 */
package app.signal;

import app.util.Extent;

public class FilterStage extends SingleInputProcessor {
	
	private float coefficients[];

	public FilterStage( String name, float coefficients[] ) {
		// FIXME: No null tests!
		super( name );
		this.coefficients = coefficients.clone();
	}
	
	@Override
	protected SignalWorker buildGraph( Signal signal, Extent extent, int[] channels ) {
		
		int half = coefficients.length / 2;
		long starts = extent.getStart() - half;
		// Derived from the length, not the end: start 100, length 50 and 5 coefficients give 98
		// and 54.
		long ends = extent.getLength() + coefficients.length - 1L;

		Extent workExtent = new Extent( starts, ends );
		TrimmedSignal in = new TrimmedSignal( "Input", signal, workExtent, channels );

		SignalWorker filter = new FirFilter( "Filter", coefficients );
		filter.findFilter( "Input" ).connect( in );

		return filter;
	}

}

package app.signal;

import app.util.Extent;

/**
 * An amplifier signal processor is a signal that merely scales amplitude of its input
 * signal, and has no special behavior beyond that.
 *
 * @see SignalProcessor
 */
public class AmplifierProcessor extends SingleInputProcessor
	{

/**
 * The amplification to apply to the input signal.
 */
	private float gain;


/**
 * Construct an amplifier processor with the specified configuration.
 *
 *@param  processorName  a name for the signal processor
 *@param  gain           the gain to apply
 */
	public AmplifierProcessor (String processorName, float gain )
	   {
		super( processorName );

		this.gain = gain;
	   }


/**
 *@param  input  the signal to amplify
 *@return   a signal worker that implements the amplifier
 *@see SingleInputProcessor#buildGraph(Signal,Extent,int[])
 */
	protected SignalWorker buildGraph(Signal input,Extent speechSelection,
		int[] channels)
	{
		// The input is cut to the selected extent and channels before it reaches the amplifier.
		TrimmedSignal in = new TrimmedSignal("Input",input,speechSelection,channels);
		SignalWorker p = new Amplifier("Amplifier",gain);
		// The amplifier's "Input" port reads the trimmed signal; the returned worker is the
		// amplifier itself.
		p.findFilter("Input").connect(in);
		return(p);
	}
	
	}

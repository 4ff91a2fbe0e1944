/*
 * Builds a spectrogram as a GramSignal by supplying its parts from one parameter set: a windowed
 * power-spectrum transform, per-channel averaging accumulators, a frequency axis and a power axis.
 * The transform and accumulators agree on a spectrum length of dftSize/2+1. The axes take their
 * scales and bounds from the input signal's frame axis and sample axis.
 */
package app.signal;

import dsp.signal.window.WindowFunction;
import dsp.signal.window.WindowRegistry;
import app.util.UnitType;

public class SpectrogramSignal extends GramSignal {
    public SpectrogramSignal (
        String name,
        Signal inputSignal,
        SpectrogramParameters parameters
    )
    {
        super (
            name,
            inputSignal,
            createTransform (parameters),
            parameters.hopSize,
            createAccumulators (inputSignal.getNumChannels (), parameters),
            createFrequencyAxis (inputSignal, parameters),
            createPowerAxis (inputSignal, parameters)
        );
    }

    public static SpectrogramTransform createTransform (
        final SpectrogramParameters parameters

    )
    {
        return new SpectrogramTransform () {
            private SpectrogramParameters config;
            private WindowFunction window;
            private int dftSize;
            private int outputSize;
            private float[] buffer;
            private float[] spectrum;

            {
                this.config = new SpectrogramParameters (parameters);
                SpectrogramParameters config = this.config;
                this.window = WindowRegistry.find (config.windowType).createWindow (
                    config.windowSize,
                    config.windowConfiguration
                );
                this.dftSize = config.dftSize;
                // Real input of dftSize points yields dftSize/2+1 bins from zero to half the rate,
                // e.g. 257 for 512.
                this.outputSize = this.dftSize / 2 + 1;
                // The buffer is dftSize long while window-length samples are copied in, so a
                // window longer than dftSize makes arraycopy throw.
                this.buffer = new float[this.dftSize];
                this.spectrum = new float[this.outputSize];
            }

            public int getWindowSize ()
            {
                return this.window.getLength ();
            }

            public int getOutputSize ()
            {
                return this.outputSize;
            }

            public void transform (
                float[] data,
                int dataOffset,
                float[] spectrum,
                int spectrumOffset
            )
            {
                // Exactly window-length samples are read starting at dataOffset; the hop between
                // calls is set by the caller.
                System.arraycopy (
                    data, dataOffset,
                    this.buffer, 0,
                    this.window.getLength ()
                );
                this.window.applyTo (this.buffer);
                Fft.realPowerSpectrum (
                    this.dftSize,
                    this.buffer,
                    this.spectrum
                );
                System.arraycopy (
                    this.spectrum, 0,
                    spectrum, spectrumOffset,
                    this.outputSize
                );
            }
        };
    }

    public static Accumulator[] createAccumulators (
        int numChannels,
        SpectrogramParameters parameters
    )
    {
        Accumulator[] accumulators = new Accumulator[numChannels];
        for ( int i = 0 ; i != numChannels ; ++i )
        {
            // Each accumulator's length matches the transform's output size, so one spectrum fills
            // exactly one accumulate call.
            accumulators[i] = new AveragingAccumulator (
                parameters.dftSize / 2 + 1,
                parameters.averaging,
                parameters.referencePower
            );
        }
        return accumulators;
    }

    public static SignalAxis createFrequencyAxis (
        SignalDescriptor2 signalInfo,
        SpectrogramParameters parameters
    )
    {
        int dftSize = parameters.dftSize;
        LinearScale srcFrameAxis = signalInfo.getFrameAxis ();
        LinearScale outFreqAxis = new LinearScale ("Frequency");

        // Only a frame axis named Time in seconds gives hertz: 44100 Hz with dftSize 512 spaces
        // bins about 86.13 Hz apart; any other axis gets normalized steps of 1/512.
        if ( srcFrameAxis.getName().equals ("Time")
             && srcFrameAxis.getUnits().getPluralName().equals ("Seconds") )
        {
            outFreqAxis.setName ("Frequency");
            outFreqAxis.setUnits (UnitType.HERTZ);
            outFreqAxis.setScale (signalInfo.getFrameRate () / dftSize);
            outFreqAxis.setOffset (0);
        } else {
            outFreqAxis.setName ("Normalized Frequency");
            outFreqAxis.setUnits (UnitType.NONE);
            outFreqAxis.setScale (1.0 / dftSize);
            outFreqAxis.setOffset (0);
        }
        return outFreqAxis;
    }

    public static SignalAxis createPowerAxis (
        SignalDescriptor2 signalInfo,
        SpectrogramParameters parameters
    )
    {
        double refPower = parameters.referencePower;
        LinearScale axis = new LinearScale ("Power");
        if ( refPower != 0 )
        {
            axis.setUnits (UnitType.DECIBEL);
        }
        SignalAxis sampleAxis = signalInfo.getSampleAxis ();
        double lo = sampleAxis.getLowerBound ();
        double hi = sampleAxis.getUpperBound ();
        // If either bound is NaN, no bounds are set on the axis here.
        if ( !Double.isNaN (lo)  &&  !Double.isNaN (hi) )
        {
            double amplitude = Math.max (Math.abs (lo), Math.abs (hi));
            // Peak power is window length times the squared larger bound magnitude: a 512-point
            // window with bound 32768 gives about 5.5e11.
            double maxPower = parameters.windowSize * amplitude * amplitude;

            // With reference 1 that peak is about 117.4 dB and is rounded up to 120; the lower
            // bound stays 0 in either unit.
            if ( refPower != 0 )
            {
                // Convert to decibels, and then round up to the next multiple of 10.
                maxPower = Math.ceil (10.0 / Math.log (10.0) * Math.log (maxPower / refPower) / 10.0) * 10.0;
            }
            axis.setLowerBound (0.0);
            axis.setUpperBound (maxPower);
        }
        return axis;
    }
}

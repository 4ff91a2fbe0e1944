package app.signal;

import dsp.signal.window.WindowFunction;

/**
 * A block processor that multiplies each block of its input by a window function, transforms the
 * windowed block and outputs its power spectrum, in decibels relative to the reference level
 * unless that level is zero.
 */
public abstract class WindowedProcessor extends AbstractBlockProcessor {
	/** The transform size; each block is zero-padded to it. */
	protected int fftSize;

	private WindowFunction window;
	private int outputSize;
	private double referenceLevel = 1.0;
	private float[] real;
	private float[] imaginary;
	private FirFilter.FilterOutput output;

	public WindowedProcessor(String name, String inputName, String outputName, String prefix,
		int windowLength, int hopSize, WindowFunction window, int fftSize, int outputSize,
		long latency, double decimation) {
		super(name, inputName, outputName, prefix, windowLength, hopSize, new int[] {outputSize});
		this.window = window;
		this.fftSize = fftSize;
		this.outputSize = outputSize;
		m_iSize = (int) latency;
		setDecimation((int) decimation);
		real = new float[fftSize];
		imaginary = new float[fftSize];
		output = new FirFilter.FilterOutput(new float[outputSize], 1);
	}

	public double getReferenceLevel() {
		return referenceLevel;
	}

	/**
	 * The power of a full-scale sinusoid relative to its squared amplitude: the window length.
	 */
	public double getPowerNormalization() {
		return window.getLength();
	}

	protected abstract void allocateBuffers(int size);

	/** Transforms real and imaginary parts in place. */
	protected abstract void transform(float[] real, float[] imaginary);

	protected FirFilter.FilterOutput processBlock(int channel, int element, float[] block, int count) {
		java.util.Arrays.fill(real, 0f);
		java.util.Arrays.fill(imaginary, 0f);
		window.applyTo(block, real);
		transform(real, imaginary);
		for (int k = 0; k != outputSize; k++) {
			double power = real[k] * real[k] + imaginary[k] * imaginary[k];
			if (referenceLevel != 0)
				power = power == 0 ? -1000000.0 : 10.0 * Math.log10(power / referenceLevel);
			output.samples[k] = (float) power;
		}
		return output;
	}
}

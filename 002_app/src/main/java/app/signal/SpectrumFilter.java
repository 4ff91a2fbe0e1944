/*
 * Holds a spectrum filter's settings and working arrays, and hands them through package-level
 * static accessors to the AveragingProcessor that createFilter builds. The constructor sizes each
 * output frame to transformSize / 2 + 1 values, one per frequency bin from zero up to half the
 * sample rate. For example, a transform size of 1024 gives 513 bins. Input blocks are as long as
 * the window and advance by hopSize frames.
 */
package app.signal;

import dsp.signal.window.WindowFunction;

/**
 * A buffered filter that outputs the power spectrum of one channel of its input, averaged over
 * a number of blocks and in decibels relative to a reference power unless that power is zero.
 */
public class SpectrumFilter extends AudioBufferedFilter {
	int windowSize;
	int transformSize;
	int numBins;

	private int channel;
	private WindowFunction window;
	private long averagingCount;
	private double referencePower;
	private float[] transformBuffer;
	private float[] spectrum;
	private float[] frameSpectrum;
	private FirFilter.FilterOutput result;

	public SpectrumFilter(String name, int channel, WindowFunction window, int transformSize,
		int hopSize, long averagingCount, double referencePower) {
		super(name, "Input", "Output", "spectrum of ", window.getLength(), hopSize,
			new int[] {transformSize / 2 + 1});
		this.channel = channel;
		this.window = window;
		this.windowSize = window.getLength();
		this.transformSize = transformSize;
		this.numBins = transformSize / 2 + 1;
		this.averagingCount = averagingCount;
		this.referencePower = referencePower;
		// transformBuffer holds the transformSize floats passed to the transform, while spectrum
		// and frameSpectrum each hold one power value per bin.
		transformBuffer = new float[transformSize];
		spectrum = new float[numBins];
		frameSpectrum = new float[numBins];
		// The result is built once around the spectrum array, and getResult hands out that same
		// object.
		result = new FirFilter.FilterOutput(spectrum, 0);
	}

	int getChannel() {
		return channel;
	}

	void computePowerSpectrum(float[] data, float[] power) {
		Fft.realPowerSpectrum(transformSize, data, power);
	}

	/**
	 * Each call builds a new AveragingProcessor that works on this filter's shared arrays.
	 */
	protected ChannelFilterFactory createFilter(int channel, int element) {
		return new AveragingProcessor(this, null);
	}

	static FirFilter.FilterOutput getResult(SpectrumFilter filter) {
		return filter.result;
	}

	static WindowFunction getWindowFunction(SpectrumFilter filter) {
		return filter.window;
	}

	static float[] getTransformBuffer(SpectrumFilter filter) {
		return filter.transformBuffer;
	}

	static long getAveragingCount(SpectrumFilter filter) {
		return filter.averagingCount;
	}

	static float[] getSpectrum(SpectrumFilter filter) {
		return filter.spectrum;
	}

	static float[] getFrameSpectrum(SpectrumFilter filter) {
		return filter.frameSpectrum;
	}

	static double getReferencePower(SpectrumFilter filter) {
		return filter.referencePower;
	}
}

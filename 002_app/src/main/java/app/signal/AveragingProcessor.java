/*
 * Turns one channel's sample blocks into power spectra for a SpectrumFilter. Each block is
 * windowed and zero-padded, a set number of block spectra may be averaged, and each finished
 * spectrum is converted to decibels. The filter owns all buffers and the shared result object;
 * this class keeps only the running sums and block count between calls.
 */
package app.signal;

class AveragingProcessor implements ChannelFilterFactory {
	public FirFilter.FilterOutput process(float sourceBlock[], int sourceChannel) {
		if (sourceChannel != filter.getChannel()) {
			SpectrumFilter.getResult(filter).count = 0;
			return SpectrumFilter.getResult(filter);
		}
		if (SpectrumFilter.getWindowFunction(filter) != null)
			SpectrumFilter.getWindowFunction(filter).applyTo(sourceBlock, SpectrumFilter.getTransformBuffer(filter));
		else
			System.arraycopy(sourceBlock, 0, SpectrumFilter.getTransformBuffer(filter), 0, filter.windowSize);
		for (int i = filter.windowSize; i != filter.transformSize; i++)
			SpectrumFilter.getTransformBuffer(filter)[i] = 0.0F;

		// With an averaging count of 1, each block fills the spectrum directly and count stays 0,
		// so every call reports a finished spectrum.
		if (SpectrumFilter.getAveragingCount(filter) == 1L)
			filter.computePowerSpectrum(SpectrumFilter.getTransformBuffer(filter), SpectrumFilter.getSpectrum(filter));
		else {
			filter.computePowerSpectrum(SpectrumFilter.getTransformBuffer(filter), SpectrumFilter.getFrameSpectrum(filter));
			for (int i = 0; i != filter.numBins; i++)
				sums[i] += SpectrumFilter.getFrameSpectrum(filter)[i];

			count++;
			// Example: with a count of 4, calls one to three return result count 0, and the fourth
			// stores the mean and returns 1.
			if (count == SpectrumFilter.getAveragingCount(filter)) {
				float scale = 1.0F / (float) SpectrumFilter.getAveragingCount(filter);
				for (int i = 0; i != filter.numBins; i++) {
					SpectrumFilter.getSpectrum(filter)[i] = scale * sums[i];
					sums[i] = 0.0F;
				}

				count = 0L;
			}
		}
		// convert a completed spectrum to decibels relative to the reference power
		if (count == 0L && SpectrumFilter.getReferencePower(filter) != 0.0D) {
			// 10 / ln 10 times ln(p / ref) equals 10 log10(p / ref); zero power becomes -1000000
			// rather than negative infinity.
			double dbCoeff = 10D / Math.log(10D);
			for (int i = 0; i != filter.numBins; i++)
				if (SpectrumFilter.getSpectrum(filter)[i] == 0.0F)
					SpectrumFilter.getSpectrum(filter)[i] = -1000000F;
				else
					SpectrumFilter.getSpectrum(filter)[i] = (float) (dbCoeff * Math.log(SpectrumFilter.getSpectrum(filter)[i] / SpectrumFilter.getReferencePower(filter)));

		}
		SpectrumFilter.getResult(filter).count = count != 0L ? 0 : 1;
		return SpectrumFilter.getResult(filter);
	}

	private AveragingProcessor(SpectrumFilter filter) {
		this.filter = filter;
		sums = new float[filter.numBins];
	}

	private long count;
	private float sums[];
	private final SpectrumFilter filter;

	AveragingProcessor(SpectrumFilter filter, SpectrumFilter$1 access) {
		this(filter);
	}
}

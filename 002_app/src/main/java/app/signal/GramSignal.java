/*
 * Presents the base signal as a sequence of transformed frames. A BlockSignal built from the
 * transform's window and output sizes describes the frame layout, and accessors read the base
 * signal to produce frames. getAccessor hands out one of three readers by requested type, loading
 * the type classes by name and caching them in static fields. SequentialReader keeps a sliding
 * window of base samples, runs sampleConfig on it per frame and, when Accumulators are given,
 * averages several transformed frames into one. GramReader reads samples at grid positions through
 * its inherited readSamples and interpolates them onto a destination grid.
 */
package app.signal;

import app.error.ErrorReporter;
import app.util.Extent;
import app.util.Grid;
import app.util.Interpolator;
import app.util.TextFormat;
import app.util.UniformGrid;

public class GramSignal extends AbstractSignal
{
	public GramSignal(String name, Signal baseSignal, SpectrogramTransform sampleConfig,
		int offset, Accumulator[] blockConfigs,
		SignalAxis timeAxis, SignalAxis freqAxis)
	{
		// The super call and source each get their own BlockSignal built from the same arguments.
		super(createSource(name, baseSignal, sampleConfig, offset,
			blockConfigs, timeAxis, freqAxis),
			accessorTypes(baseSignal));
		this.source = createSource(name, baseSignal, sampleConfig, offset,
			blockConfigs, timeAxis, freqAxis);				

		this.baseSignal = baseSignal;
		this.sampleConfig = sampleConfig;
		this.blockConfigs = blockConfigs;
	}

	protected static BlockSignal createSource(String name, Signal baseSignal,
		SpectrogramTransform sampleConfig, int offset,
		Accumulator[] blockConfigs,
		SignalAxis timeAxis, SignalAxis freqAxis)
	{
		return new BlockSignal(name, baseSignal,
			sampleConfig.getWindowSize(), offset,
			blockConfigs == null ? 1 : blockConfigs[0].getAveragingCount(),
			new int[] {sampleConfig.getOutputSize()}, new SignalAxis[] {timeAxis},
			freqAxis);
	}

	protected static Class[] accessorTypes(SignalDescriptor2 baseSignal)
	{
		// A base with one sample array dimension adds the SpectralSignalReader type to the
		// sequential and random types.
		if (baseSignal.getNumSampleArrayDimensions() == 1)
			return multiDimAccessTypes;
		else
			return singleDimAccessTypes;
	}

	public Extent	getAvailableExtent()
	{
		return source.clipExtent(baseSignal.getAvailableExtent());
	}

	public SignalAccessor	getAccessor(Class accessorType)
	{
		// Each branch compares with a cached Class, loading it by name the first time. A reader
		// construction failure is logged to standard error and reported as unsupported access.
		if (accessorType == (sequentialAccessorClass != null ? sequentialAccessorClass
			: (sequentialAccessorClass = loadClass("app.signal.SignalReader3"))))
		{
			try
			{
				return new SequentialReader();
			}
			catch (Exception e)
			{
				System.err.println("Error creating sequential reader for signal "
					+ TextFormat.quote(getName()) + ": " + e.getMessage());
				throw new UnsupportedSignalAccessTypeException();
			}
		}
		else if (accessorType == (randomAccessorClass != null ? randomAccessorClass
			: (randomAccessorClass = loadClass("app.signal.SequentialSignalReader"))))
		{
			try
			{
				return new BasicRandomSignalReader(this);
			}
			catch (Exception e)
			{
				System.err.println("Error creating random reader for signal "
					+ TextFormat.quote(getName()) + ": " + e.getMessage());
				throw new UnsupportedSignalAccessTypeException();
			}
		}
		else
		{
			if (accessorType == (gramAccessorClass != null ? gramAccessorClass
				: (gramAccessorClass = loadClass("app.signal.SignalExtentReader"))))
			{
				return new GramReader();
			}
			else
			{
				throw new UnsupportedSignalAccessTypeException();						
			}
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an unchecked error, so static initializers and
			// accessor lookups need no handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	private class GramReader extends BasicRandomSignalReader
	implements SignalExtentReader
	{
		public GramReader()
		{
			super(GramSignal.this);
			numChannels = getNumChannels();
			sampleArraySize = getSampleArraySize();
			// Room for two consecutive samples per channel, as loadBlock needs.
			buffer = new float[numChannels][2*sampleArraySize];
			state = 0;
			accumulator = new Interpolator();
		}
	
		public Extent readSegment(int spanLength, UniformGrid srcGrid,
			Grid dstGrid, int axisIndex, float[][] dest,
			int dstStartLayer, int dstOffset)
		{
			try
			{
				int numRecords = srcGrid.getSize();
				
				// Along axis 0 each grid value picks the nearest sample; for example, 3.6 reads
				// sample 4.
				if (axisIndex == 0)
				{
					int dstLayer = dstStartLayer;
					for (int record=0; record != numRecords; ++record)
					{
						double argVal = srcGrid.valueAt(record);
						loadSample(argVal);
						
						// The buffer row is selected by spanLength.
						accumulator.interpolate1D(buffer[spanLength], dstGrid, axisIndex, dest[dstLayer++],
							dstOffset);
					}
				}
				else
				{
					int sampleArraySize = getSampleArraySize();
					int dstLayer = dstStartLayer;
					for (int record=0; record != numRecords; ++record)
					{
						double argVal = srcGrid.valueAt(record);
						loadBlock(argVal);
					
						// For argVal 3.25, loadBlock holds samples 3 and 4, and the remainder 0.25
						// forms a one-point grid placing the value between them.
						double remainder = argVal - Math.floor(argVal);
						UniformGrid widenedBlockGrid = new UniformGrid(remainder, remainder, 1);
						accumulator.interpolate2D(buffer[spanLength], sampleArraySize,
							dstGrid, widenedBlockGrid, axisIndex, dest, dstOffset, dstLayer++);
					}						
				}
				
				// extent describes number of records read
				return new Extent(0, srcGrid.getSize());
			}
			catch (SignalAccessException e)
			{
				// Reports the failure as an internal error; the null return is reached only if
				// that call returns.
				ErrorReporter.throwInternalError("Unexpected SignalAccessException within GramReader "
					+ TextFormat.quote(getName()) + ": " + e.getMessage());
				return null;
			}
		}
		
		private int numChannels;
		private int sampleArraySize;
		private float[][] buffer;
		
		/**
		 * State 1 means lastIndex names the single buffered sample; state 2 means samples
		 * lastIndex and lastIndex+1 are buffered.
		 */
		private int state;		// 0=empty, 1=1 sample, 2=2 samples
		
		private long lastIndex;
		
		private Interpolator accumulator;
		
		private void loadSample(double argVal) throws SignalAccessException
		{
			long index = Math.round(argVal);				
			// Skips the read when the same rounded index was loaded last, so repeated grid values
			// cost nothing.
			if (state == 0 || lastIndex != index)
			{
				readSamples(index, 1, buffer, 0);
				lastIndex = index;
				state = 1;
			}
		}
		
		private void loadBlock(double argVal) throws SignalAccessException
		{
			final long argValInt = (long) Math.floor(argVal);
			// Moving forward by one sample reuses the buffered second sample. After loading 3 and
			// 4, a request at 4 shifts 4 into the first slot and reads only 5.
			if (state == 2 && lastIndex == argValInt-1)
			{
				// shift the second sample down and read the next one after it
				for (int k=0; k != numChannels; ++k)
				{
					float[] buffer2 = buffer[k];
					System.arraycopy(buffer2, sampleArraySize, buffer2, 0, sampleArraySize);
				}

				readSamples(argValInt+1, 1, buffer, 1);
				lastIndex = argValInt;
				state = 2;
			}
			else if (state < 2 || lastIndex != argValInt)
			{
				// Any other position, or fewer than two buffered samples, reloads both.
				readSamples(argValInt, 2, buffer, 0);
				lastIndex = argValInt;
				state = 2;
			}
		}
	}

	/** Provides sequential access to the samples of
		this signal; implements a filter (with buffering)
		over the base signal.
	*/
	private class SequentialReader extends SignalDescriptor implements SignalReader3
	{
		public SequentialReader()
		{
			super(GramSignal.this);

			// Sequential reads come from the base signal's own sequential reader, and its current
			// index becomes this reader's start.
			reader = (SignalReader3)
					baseSignal.getAccessor(sequentialAccessorClass != null ? sequentialAccessorClass
						: (sequentialAccessorClass = loadClass("app.signal.SignalReader3")));
			readIndex = reader.getReadIndex();
			active = true;

			// The buffer holds exactly one transform window per channel; auxBuffer exists only
			// when accumulating.
			int bufferSize = sampleConfig.getWindowSize();
			buffer = new float[getNumChannels()][bufferSize];
			bufferStart = 0;
			bufferCount = 0;

			if (blockConfigs != null)
			{
				int auxBufferSize = sampleConfig.getOutputSize();
				auxBuffer = new float[getNumChannels()][auxBufferSize];
			}
		}

		public Signal getSignal()
		{
			return GramSignal.this;
		}
	
		public long getReadIndex()
		{
			checkActive();
			return readIndex;
		}
		
		private void checkActive()
		{
			if (!active)
				throw new IllegalStateException("Attempt to use inactive signal reader.");
		}
	
		public void setReadIndex(long index)
		{
			checkActive();
			// The read index only moves forward; values past a known length (-1 meaning unknown)
			// are clipped to the length.
			if (index < 0)
				throw new IllegalArgumentException("Attempt to set read index of sequential signal reader to negative value.");
			if (index < readIndex)
				throw new IllegalArgumentException("Attempt to decrement read index of sequential signal reader.");

			long oldIndex = readIndex;

			// clip to signal length
			long length = getSignalLength();
			if (length != -1 && index >= length)
				readIndex = length;
			else
				readIndex = index;
		}
	
		public void incrementReadIndex(long increment)
		{
			setReadIndex(readIndex + increment);
		}
	
		public int getNumFramesAvailable()
		{
			// Positions on the first frame for the current read index, then counts whole frames
			// from buffered plus base-available samples. With frame count 256, 100 buffered and
			// 412 available give 2.
			seek(getReadIndex() * source.getFrameCount());

			return (int) ((bufferCount + reader.getNumFramesAvailable()) / source.getFrameCount());
		}

		/** Moves the buffer start to index and positions the base
			reader just after the buffered samples.
		*/
		protected void seek(long index)
		{
			// advanceTo keeps any overlap; the base reader then resumes right after the buffered
			// samples, so nothing is read twice.
			advanceTo(index);

			// seek on base reader
			reader.setReadIndex(bufferStart + bufferCount);
		}

		protected void advanceTo(long newIndex)
		{
			// Forward moves drop leading samples and shift the rest down: bufferStart 0, count 300
			// and new index 256 leave 44 samples copied from position 256. A backward move
			// discards the buffer; an equal index changes nothing.
			if (newIndex > bufferStart)
			{
				long offset = newIndex - bufferStart;
				bufferStart = newIndex;
				bufferCount = (int) Math.max(bufferCount - offset, 0);
				if (bufferCount > 0)
				{
					int numChannels = getNumChannels();
					for (int i=0; i != numChannels; ++i)
					{
						System.arraycopy(buffer[i], (int) offset, buffer[i], 0, bufferCount);    
					}
				} 
			}
			else if (newIndex < bufferStart)
			{
				bufferCount = 0;
			}
		}

		public int readSamples(int numSamples, float[][] dest, int destIndex)
			throws InterruptedException
		{
			return readSamples(numSamples, null, dest, destIndex);
		}
		
		public int readSamples(int numSamples, int[] channelMap, float[][] dest, int destIndex)
			throws InterruptedException
		{
			// A channelMap limits output to its length in channels; null means all channels.
			int numChannels = channelMap == null ? getNumChannels() : channelMap.length;

			// output frame size
			int frameWidth = sampleConfig.getOutputSize();

			int offset = source.getInterval();

			final long blockSize = source.getBlockSize();
			int numSamplesActual = 0;

			// Frame positions are computed once from the read index and then advanced by the
			// source interval, while readIndex counts output frames.
			long frameIndex = getReadIndex() * source.getFrameCount();
			int frameIndex2 = destIndex*frameWidth;
			if (blockConfigs == null)
			{
				// Each output frame is one transform of the window at frameIndex, written
				// frameWidth floats further along in dest.
				while (numSamplesActual != numSamples)
				{
					// A short base read ends the call early, returning the frames completed so
					// far.
					if (!fillBuffer(frameIndex, channelMap))
						return numSamplesActual;

					for (int i=0; i != numChannels; ++i)
					{
						sampleConfig.transform(buffer[i], 0,
							dest[i], frameIndex2);
					}

					frameIndex += offset;	
					frameIndex2 += frameWidth;									

					++numSamplesActual;
					++readIndex;
				}
			}
			else
			{
				while (numSamplesActual != numSamples)
				{
					// accumulate blockSize transformed frames into one output frame
					for (long subsample=0; subsample != blockSize; ++subsample)
					{
						if (!fillBuffer(frameIndex, channelMap))
							return numSamplesActual;
			
						for (int i=0; i != numChannels; ++i)
						{
							sampleConfig.transform(buffer[i], 0,
								auxBuffer[i], 0);	
			
							blockConfigs[i].accumulate(auxBuffer[i], 0);
						}
					
						frameIndex += offset;	
					}
	
					for (int i=0; i != numChannels; ++i)
					{
						blockConfigs[i].emitAverage(dest[i], frameIndex2);
					}
					frameIndex2 += frameWidth;									
	
					++numSamplesActual;
					++readIndex;
				}
			}

			// Reached only after all requested frames were produced.
			return numSamples;
		}

		/** Ensures that the frame starting at index is fully buffered;
			returns false if the base reader could not supply enough samples.
		*/
		protected boolean fillBuffer(long index, int[] channelMap)
			throws InterruptedException
		{					
			// seek realigns the buffer to index before measuring how many samples are missing.
			seek(index);

			// Reads until bufferCount reaches source.getOffset(); returns true only when the
			// shortfall is filled exactly or none exists.
			int numSamples = source.getOffset() - bufferCount;
			if (numSamples > 0)
			{
				int numRead;
				if (channelMap == null)
					numRead = reader.readSamples(numSamples, buffer, bufferCount);
				else
					numRead = reader.readSamples(numSamples, channelMap, buffer, bufferCount);
				bufferCount += numRead;
				return (numRead == numSamples);
			}
			else
				return (numSamples == 0);
		}

		public boolean isActive()
		{
			return active;
		}

		public void deactivate() throws InterruptedException
		{
			// Marked inactive first, so later getReadIndex calls throw IllegalStateException.
			active = false;
			reader.deactivate();
		}

		private SignalReader3 reader;
		private long readIndex;
		private boolean active;				// set iff reader is active

		private float[][] buffer;
		/**
		 * Base-signal index of the first buffered sample; bufferCount samples from there are
		 * valid.
		 */
		private long bufferStart;
		private int bufferCount;

		private float[][] auxBuffer;
	}

	protected BlockSignal source;

	protected Signal baseSignal;
	protected SpectrogramTransform sampleConfig;
	protected Accumulator[] blockConfigs;

	/**
	 * Lazily loaded type caches shared by getAccessor, the readers and the access type lists.
	 */
	static Class sequentialAccessorClass, randomAccessorClass,
		cbClass, gramAccessorClass;

	/**
	 * The first list loads the shared classes, and the second reuses them, loading only its extra
	 * type.
	 */
	private static final Class[] singleDimAccessTypes =
		new Class[] {
			sequentialAccessorClass != null ? sequentialAccessorClass
				: (sequentialAccessorClass = loadClass("app.signal.SignalReader3")),
			randomAccessorClass != null ? randomAccessorClass
				: (randomAccessorClass = loadClass("app.signal.SequentialSignalReader"))
		};
	
	private static final Class[] multiDimAccessTypes =
		new Class[] {
			sequentialAccessorClass != null ? sequentialAccessorClass
				: (sequentialAccessorClass = loadClass("app.signal.SignalReader3")),
			randomAccessorClass != null ? randomAccessorClass
				: (randomAccessorClass = loadClass("app.signal.SequentialSignalReader")),
			cbClass != null ? cbClass : (cbClass = loadClass("app.signal.SpectralSignalReader"))
		};
}

/*
 * Presents a window of a source signal as a signal of its own that starts at frame 0, with zeros
 * wherever the window reaches before the source start or past its end. The constructor splits the
 * window into a leading zero run, a middle read from the source and a trailing zero run;
 * WindowReader uses these three extents to route each read. A channel map lets this signal keep a
 * subset or reordering of the source channels. Only SignalReader3 access is offered, and change
 * listeners are refused.
 */
package app.signal;

import app.util.Extent;

import java.util.Arrays;

/**
 * An audio signal that presents a window of another signal. Frames of
 * the window that lie before the start or after the end of the source
 * signal read as zeros.
 */
public class TrimmedSignal extends SignalDescriptor implements Signal {

	private Signal source;
	private Extent window;

	/**
	 * Maps each channel of this signal to a source channel index; its length is this signal's
	 * channel count.
	 */
	private int[] channelMap;
	/**
	 * signalExtent runs from frame 0 over the window length; startExtent and endExtent are the
	 * zero runs inside it and are empty when there is none.
	 */
	private Extent signalExtent;
	private Extent startExtent;
	private Extent endExtent;
	private LinearScale frameAxis;

	private boolean memoryCapReached= false;

	public void setMemoryCapReached(boolean memoryCapReached) {
		this.memoryCapReached= memoryCapReached;
	}

	public boolean isMemoryCapReached() {
		return memoryCapReached;
	}

	private static int[] allChannels(int numChannels) {
		int[] identity= new int[numChannels];
		for (int i= 0; i != identity.length; i++)
			identity[i]= i;
		return identity;
	}

	/**
	 * Entry i is channelMap[channels[i]]; for example, channels {1, 0} with map {2, 3} give {3,
	 * 2}.
	 */
	private static int[] remapChannelsImpl(int[] channels, int[] channelMap) {
		int[] mappedChannels= new int[channels.length];
		for (int i= 0; i != mappedChannels.length; i++)
			mappedChannels[i]= channelMap[channels[i]];
		return mappedChannels;
	}

	private static boolean isIdentityChannelsImpl(int[] channels) {
		for (int i= 0; i != channels.length; i++)
			if (channels[i] != i)
				return false;
		return true;
	}

	/**
	 * Constructs a signal having the given name, source signal and window.
	 */
	public TrimmedSignal(String name, Signal source, Extent window) {
		this(name, source, window, null);
	}

  public TrimmedSignal(String name, Signal source, Extent window,
    int[] channels) {
    super(source);

    setName(name);

    this.source= source;
    this.window= window;

    // Without a channel list every source channel is kept in order; a given list is cloned, so
    // later changes by the caller don't alter the map.
    if (channels == null) {
      channelMap= allChannels(source.getNumChannels());
    } else {
      channelMap= (int[]) channels.clone();
    }

    // Order matters: the start and end runs are computed from signalExtent, and the frame axis
    // takes its length from it.
    initExtent();
    initStartExtent();
    initEndExtent();
    initFrameAxis();
  }

	private void initExtent() {
		signalExtent= window.isEmpty() ?
			new Extent() :
			new Extent(0, window.getLength());
	}

	private void initStartExtent() {
		if (signalExtent.isEmpty())
			startExtent= new Extent();
		else {
			// A negative window start gives that many leading zeros, clamped to the window length;
			// for example, start -3 gives 3.
			long startLength=
				clamp(-window.getStart(), 0, signalExtent.getLength());
			if (startLength == 0)
				startExtent= new Extent();
			else
				startExtent= new Extent(0, startLength);
		}
	}

  private long clamp(long x, long min, long max) {
    if (x < min) {
      return min;
    } else if (x > max) {
      return max;
    } else {
      return x;
    }
  }

	private void initEndExtent() {
		if (signalExtent.isEmpty())
			endExtent= new Extent();
		else {
			// Example: window start -3, length 10, end 6 and source length 5 give an end run of 7
			// - 5 = 2 frames starting at 3 + (10 - 5) = 8, which leaves frames 3 to 7 for source
			// frames 0 to 4.
			long endLength=
				clamp(window.getEnd() + 1 - source.getSignalLength(),
					0, signalExtent.getLength());
			if (endLength == 0)
				endExtent= new Extent();
			else {
				long signalLength= signalExtent.getLength();
				long startLength= clamp(-window.getStart(), 0, signalLength);
				endExtent=
					new Extent(
						startLength + (signalLength -
							(startLength + endLength)),
						endLength);
			}
		}
	}

	/**
	 * Copies the source axis and shifts its offset by the window start in seconds; for example, a
	 * start of 48000 frames at 48000 per second adds 1.0. An empty window gets offset 0.
	 */
	private void initFrameAxis() {
		LinearScale sourceFrameAxis= source.getFrameAxis();
		frameAxis= new LinearScale(sourceFrameAxis);
		frameAxis.setSampleCount(signalExtent.getLength());
		frameAxis.setOffset(
			signalExtent.isEmpty() ?
				0 :
				sourceFrameAxis.getOffset() +
					window.getStart() / getFrameRate());
	}

  public int getNumChannels() {
    return channelMap.length;
  }

  public long getSignalLength() {
    return signalExtent.getLength();
  }

  public double getFrameOffset() {
    return frameAxis.getOffset();
  }

  public LinearScale getFrameAxis() {
    return frameAxis;
  }

	/**
	 * Intersects the source's available frames with the window and moves the result into this
	 * signal's coordinates. For example, available frames 0 to 99 and a window starting at 50 with
	 * length 100 give start 0 and length 50. Zero-padded frames never count as available.
	 */
	public Extent getAvailableExtent() {
		Extent availableSignalExtent= source.getAvailableExtent();
		if (availableSignalExtent.isEmpty())
			return new Extent();
		else if (window.isEmpty())
			return new Extent();
		else {
			Extent intersectionExtent=
				availableSignalExtent.intersect(window);
			if (intersectionExtent.isEmpty())
				return intersectionExtent;
			else
				return new Extent(
					intersectionExtent.getStart() -
						window.getStart(),
					intersectionExtent.getLength());
		}
	}

	/**
	 * Class object for SignalReader3, loaded by name on first use and then cached.
	 */
	static Class cfClass;

  public boolean supportsAccessType(Class accessType) {
    return accessType.equals(cfClass == null ?
      (cfClass= loadClass("app.signal.SignalReader3")) : cfClass);
  }

  public SignalAccessor getAccessor(Class accessType)
    throws UnsupportedSignalAccessTypeException {
    if (!supportsAccessType(accessType)) {
      throw new UnsupportedSignalAccessTypeException(
        "The specified signal access type is not supported.");
    }
    // Each call returns a new reader with its own read index and its own source reader.
    return new WindowReader();
  }

	/**
	 * Reader over the window that keeps its own read index and drives one source reader, advancing
	 * the source reader only for frames in the middle run.
	 */
	private class WindowReader
		extends SignalDescriptor
		implements SignalReader3
	{

		public WindowReader() {
			super(TrimmedSignal.this);

			owner= TrimmedSignal.this;
			initReader();

			sourceReader= (SignalReader3) getSource(TrimmedSignal.this).getAccessor(
				cfClass == null ?
					(cfClass= loadClass("app.signal.SignalReader3")) :
					cfClass);
			// The source reader starts at the first source frame the window covers, or at 0 when
			// the window starts before the source; the leading zero frames do not move it.
			if (!getWindow(TrimmedSignal.this).isEmpty())
				sourceReader.setReadIndex(
					Math.max(getWindow(TrimmedSignal.this).getStart(), 0));

			readIndex= 0;
			active= true;
		}

		private void initReader() {
			channels= identityChannels(owner.getNumChannels());
			channelsReady= true;

			// readChannelMap translates the requested channels to source channels. channelsReady
			// stays true while the current channels are the identity set, so full-channel reads
			// can reuse the map.
			readChannelMap= remapChannels(channels, getChannelMap(owner));
		}

		private String describeReader() {
			return owner.getName() + " reader";
		}

		public Signal getSignal() {
			return getSource(owner);
		}

		public boolean isActive() {
			return active;
		}

		/**
		 * The source reader is deactivated first; if that throws, this reader stays active.
		 */
		public void deactivate() throws InterruptedException {
			sourceReader.deactivate();
			active= false;
		}

		public long getReadIndex() {
			return readIndex;
		}

		/**
		 * Only forward moves are allowed, because the source reader is moved only by incrementing
		 * its index.
		 */
		public void setReadIndex(long readIndex) {
			checkActive("set read index of");
			if (readIndex < this.readIndex)
				throw new IllegalArgumentException(
					"Bad read index " + readIndex + " for " +
						describeReader() + ": cannot be less than current read index.");
			skipSource(readIndex);
			this.readIndex= readIndex;
		}

		/**
		 * Moves the source reader past the source frames between the read index and the new one;
		 * only the middle of the window, between the zero runs, comes from the source.
		 */
		private void skipSource(long newReadIndex) {
			// Example with the runs above, where the middle is 3 to 8: moving from 0 to 5 clamps
			// to 3 and 5 and advances the source by 2. Moves that stay inside a zero run leave the
			// source alone.
			long middleStart= getStartExtent(owner).getLength();
			long middleEnd= getSignalLength() - getEndExtent(owner).getLength();
			long from= clamp(readIndex, middleStart, middleEnd);
			long to= clamp(newReadIndex, middleStart, middleEnd);
			if (to > from)
				sourceReader.incrementReadIndex(to - from);
		}

		private void checkActive(String action) {
			if (!isActive())
				throw new IllegalStateException(
					"Attempt to " + action + " inactive " +
						describeReader() + ".");
		}

		public void incrementReadIndex(long readIndexIncrement) {
			checkActive("increment read index of");
			if (readIndexIncrement < 0)
				throw new IllegalArgumentException(
					"Bad read index increment " + readIndexIncrement + " for " +
						describeReader() + ": cannot be less than zero.");
			skipSource(readIndex + readIndexIncrement);
			readIndex += readIndexIncrement;
		}

		public int getNumFramesAvailable() {
			checkActive("get number of frames available for");
			return 0;
		}

		public int readSamples(
			int frameCount,
			float[][] samples,
			int off) throws InterruptedException {
			return readSamples(frameCount, null, samples, off);
		}

		/**
		 * Example: read index 0, 12 frames requested, window length 10 with runs of 3 and 2: 10
		 * frames are returned, as 3 zeros, 5 source frames and 2 zeros. Frames past the window are
		 * neither written nor counted.
		 */
		public int readSamples(
			int frameCount,
			int[] channelSubset,
			float[][] samples,
			int off)
			throws InterruptedException {

			checkActive("read samples from");

			Extent requestedExtent= new Extent();
			if (frameCount != 0)
				requestedExtent= new Extent(readIndex, frameCount);

			Extent intersectionExtent= requestedExtent.intersect(
				getSignalExtent(owner));
			int totalFrameCount= (int) intersectionExtent.getLength();
			int startFrameCount=
				(int) intersectionExtent.intersect(
					getStartExtent(owner)).getLength();
			int endFrameCount=
				(int) intersectionExtent.intersect(getEndExtent(owner)).getLength();
			int middleFrameCount= totalFrameCount - startFrameCount - endFrameCount;

			int numChannels=
				channelSubset == null ?
					getNumChannels() :
					channelSubset.length;

			zeroFill(startFrameCount, numChannels, samples, off);

			if (middleFrameCount != 0) {
				if (channelSubset == null) {
					// Without a subset all channels are read, and the map is rebuilt only if an
					// earlier subset replaced it.
					if (!channelsReady)
						setChannels(identityChannels(getNumChannels()));
				} else
					setChannels(channelSubset);
				sourceReader.readSamples(
					middleFrameCount,
					readChannelMap,
					samples,
					off + startFrameCount);
			}

			zeroFill(
				endFrameCount,
				numChannels,
				samples,
				off + startFrameCount + middleFrameCount);

			readIndex += totalFrameCount;
			return totalFrameCount;
		}

		private void zeroFill(
			int numFrames,
			int numChannels,
			float[][] samples,
			int off) {
			// Each frame takes getSampleArraySize entries in every channel array, so frame offsets
			// are scaled by that size.
			int arrayLength= getSampleArraySize();

			int startIndex= off * arrayLength;
			int endIndex= startIndex + numFrames * arrayLength;
			for (int i= 0; i != numChannels; i++)
				Arrays.fill(samples[i], startIndex, endIndex, 0);
		}

		private void setChannels(int[] channels) {
			// Repeating the same subset skips the rebuild; the clone keeps later changes to the
			// caller's array from reaching the map.
			if (Arrays.equals(channels, this.channels))
				return;

			this.channels= (int[]) channels.clone();
			channelsReady= isIdentityChannels(this.channels);

			readChannelMap= remapChannels(this.channels, getChannelMap(owner));
		}

		private final TrimmedSignal owner;

		private int[] channels;
		private boolean channelsReady;

		private int[] readChannelMap;
		private SignalReader3 sourceReader;
		private long readIndex;

		private boolean active;

	}

	public boolean isCorrupted() {
		return source.isCorrupted();
	}

	public int getAllocatedBufferSize() {
		return 0;
	}

	public void addSignalChangeListener(SignalListener l) {
		throw new UnsupportedOperationException(
			"The signal does not support change notification.");
	}

	public void removeSignalChangeListener(SignalListener l) {
		throw new UnsupportedOperationException(
			"The signal does not support change notification.");
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no handler
	 * for it.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	static Signal getSource(TrimmedSignal x) {
		return x.source;
	}

	static Extent getWindow(TrimmedSignal x){
		return x.window;
	}

	static int[] identityChannels(int length) {
		return allChannels(length);
	}

	static int[] getChannelMap(TrimmedSignal x) {
		return x.channelMap;
	}

	static int[] remapChannels(int[] x, int[] y) {
		return remapChannelsImpl(x, y);
	}

	static Extent getSignalExtent(TrimmedSignal x) {
		return x.signalExtent;
	}

	static Extent getStartExtent(TrimmedSignal x) {
		return x.startExtent;
	}

	static Extent getEndExtent(TrimmedSignal x) {
		return x.endExtent;
	}

	static boolean isIdentityChannels(int[] channels) {
		return isIdentityChannelsImpl(channels);
	}

}

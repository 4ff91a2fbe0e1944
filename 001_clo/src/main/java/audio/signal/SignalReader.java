package audio.signal;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.util.FrameRange;

import java.util.Arrays;

/**
 * A seekable reader of samples from a signal.
 */
class SignalReader extends SignalBuffer2 implements RandomAccessReader {
    /**
     * Sequential signal reader.
     */
    private AudioFileSource.SequentialFileReader reader;

    /**
     * Reader-relative index of next read.
     */
    private long readIndex;

    /**
     * True if active.
     */
    private boolean active;

    /**
     * The file signal.
     */
    private final AudioFileSource signal;

    /**
     * Starts at frame 0 with an open sequential reader, and stays active until deactivate is
     * called.
     */
    public SignalReader(AudioFileSource signal)
            throws FileNotFoundException, FileIoException,
            UnsupportedAudioFileTypeException
    {
        super(signal);
        this.signal = signal;
        this.reader = signal.new SequentialFileReader();
        this.readIndex = 0;
        this.active = true;
    }

    public Signal getSignal() {
        return signal;
    }

    public long getReadIndex() {
        checkActive();
        return readIndex;
    }

    /**
     * Check whether the reader is active, throw an exception if it isn't.
     *
     * @throws IllegalStateException If the reader is inactive.
     */
    private void checkActive() {
        if (!active) {
            throw new IllegalStateException
                    ("Attempt to use inactive signal reader.");
        }
    }

    /**
     * Any long index is accepted, including negative ones and ones at or past the signal length.
     * Positions outside the signal are later served as zeros, so the sequential reader is released
     * for them.
     */
    public void setReadIndex(long index) {
        checkActive();
        // Already there?
        if (index == readIndex) {
            return;
        }
        // Moving within signal bounds?
        if (index >= 0 && index < getSignalLength()) {
            // Is previous index to the right, or was the reader released?
            // If so we need to allocate a new reader, since the sequential
            // reader can only move forward.
            if (index < readIndex || reader == null) {
                // The old reader is deactivated before it is dropped so that it gives up its
                // resources; the replacement starts again from the beginning.
                if (reader != null) {
                    reader.deactivate();
                    reader = null;
                }
                try {
                    reader = signal.new SequentialFileReader();
                } catch (Exception e) {
                    // Wrapped unchecked because this method declares no checked exceptions; the
                    // cause is not attached.
                    throw new RuntimeException
                        ("Couldn't create new sequential audio file reader.");
                }
            }
            // When the reader is reused, the move is forward only, from its current position to
            // index.
            reader.setReadIndex(index);
        }
        // Changing outside signal?  Make sure sequential reader is
        // fully released.
        else if (reader != null) {
            reader.deactivate();
            reader = null;
        }
        // Update.
        readIndex = index;
    }

    /**
     * Fills frameCount frames per channel from offset; frames before 0 or at or past the signal
     * length come out as zeros. Example: length 100, readIndex -3, frameCount 10 gives 3 zeros and
     * 7 read frames, returns range (-3, 10) and leaves readIndex at 7. With readIndex 95 it reads
     * 5 and pads 5.
     */
    public FrameRange readSamples(int frameCount, float[][] samples,
    		int offset) throws SignalAccessException
    {
        // Check signal is active.
        checkActive();
        // Determine number of leading zero samples to output, if any.
        long leadZeros = -readIndex;
        // Clamped to the range 0 to frameCount, so a request lying wholly before frame 0 is all
        // zeros.
        if (leadZeros < 0) {
            leadZeros = 0;
        }
        else if (leadZeros > frameCount) {
            leadZeros = frameCount;
        }
        // Determine number of trailing zero samples to output, if any.
        long trailZeros = (readIndex + frameCount) - getSignalLength();
        if (trailZeros < 0) {
            trailZeros = 0;
        }
        else if (trailZeros > frameCount) {
            trailZeros = frameCount;
        }
        // Determine number of samples to actually read, if any.
        int zeroCount = (int) (leadZeros + trailZeros);
        int readCount = frameCount - zeroCount;
        // Output leading zero samples, if any.
        int pos = offset;
        if (leadZeros != 0) {
            zeroFill(samples, pos, (int) leadZeros);
            pos += leadZeros;
        }
        // Read samples, if any.
        if (readCount != 0) {
            // Create reader on demand (e.g. if a prior call deallocated it
            // when it read to end of signal).
            if (reader == null) {
                try {
                    reader = signal.new SequentialFileReader();
                } catch (Exception e) {
                    throw new SignalAccessException
                        ("Sequential audio file reader creation failed.");
                }
            }
            // Read samples.
            try {
                    // This continues from the sequential reader's own position, which matches
                    // readIndex: either setReadIndex placed it there or the previous read ended
                    // there. After leading zeros, that position is frame 0.
                    reader.readSamples(readCount, samples, pos);
                pos += readCount;
            }
            catch (InterruptedException e) {
                throw new SignalAccessException
                        ("Unexpected thread interrupt.");
            }
        }
        // Append trailing zero frames, if any.
        if (trailZeros != 0) {
            zeroFill(samples, pos, (int) trailZeros);
            int endPos = pos + (int) trailZeros;
        }
        // Update read index.
        int total = zeroCount + readCount;
        // The range counts every frame written, zeros included, and starts at the index before the
        // read, which may be negative.
        FrameRange range = new FrameRange(readIndex, total);
        readIndex += total;
        // If we read to end of signal and we have an active reader, then
        // deactivate the reader, to prevent it holding any local resources 
        // that might be better allocated to something more useful.
        if (readIndex >= getSignalLength() && reader != null) {
            // The next read or an in-range seek creates a fresh reader on demand.
            reader.deactivate();
            reader = null;
        }
        // Return frame range.
        return range;
    }

	/**
     * Set part of all channels in a sample buffer to zero.
     *
	 * @param samples       Sequence of sample buffers to be set.
     * @param start         First sample to zero in each buffer.
     * @param count         Number of samples to zero per buffer.
	 */
    private void zeroFill(float[][] samples, int start, int count) {
		// Every channel row must hold at least start + count samples, or Arrays.fill throws.
		int from = start, to = from + count;
        for (int ch = 0; ch != samples.length; ch++) {
			Arrays.fill(samples[ch], from, to, 0.0f);
		}
    }

    public FrameRange readSamples(long index, int frameCount,
    		float[][] samples, int offset) throws SignalAccessException
    {
        // A backward seek here reopens the file reader, so scattered reads cost more than
        // sequential ones.
        setReadIndex(index);
        return readSamples(frameCount, samples, offset);
    }

    /**
     * Same as the all-channel read, except only the listed channels are read from the file. Zero
     * padding still clears every row of samples.
     */
    public FrameRange readSamples(int frameCount, int[] channels,
    		float[][] samples, int offset) throws SignalAccessException
    {
        // Check signal is active.
        checkActive();
        // Determine number of leading zero frames to output, if any.
        long leadZeros = -readIndex;
        if (leadZeros < 0) {
            leadZeros = 0;
        }
        else if (leadZeros > frameCount) {
            leadZeros = frameCount;
        }
        // Determine number of trailing zero frames to output, if any.
        long trailZeros = (readIndex + frameCount) - getSignalLength();
        if (trailZeros < 0) {
            trailZeros = 0;
        }
        else if (trailZeros > frameCount) {
            trailZeros = frameCount;
        }
        // Determine number of frames to actually read, if any.
        int zeroCount = (int) (leadZeros + trailZeros);
        int readCount = frameCount - zeroCount;
        // Output leading zero samples, if any.
        int pos = offset;
        if (leadZeros != 0) {
            zeroFill(samples, pos, (int) leadZeros);
            pos += leadZeros;
        }
        // Read frames, if any.
        if (readCount != 0) {
            // Create reader on demand (e.g. if a prior call deallocated it
            // when it read to end of signal).
            if (reader == null) {
                try {
                    reader = signal.new SequentialFileReader();
                }
                catch (Exception e) {
                    throw new SignalAccessException
                            ("Sequential audio file reader creation failed.");
                }
            }
            // Read frames.
            try {
                reader.readSamples(readCount, channels, samples, pos);
                pos += readCount;
            }
            catch (InterruptedException e) {
                throw new SignalAccessException
                        ("Unexpected thread interrupt.");
            }
        }
        // Append trailing zero frames, if any.
        if (trailZeros != 0) {
            zeroFill(samples, pos, (int) trailZeros);
            int endPos = pos + (int) trailZeros;
        }
        // Update read index.
        int total = zeroCount + readCount;
        FrameRange range = new FrameRange(readIndex, total);
        readIndex += total;
        // If we read to end of signal and we have an active reader, then
        // deactivate the reader, to prevent it holding any local resources 
        // that might be better allocated to something more useful.
        if (readIndex >= getSignalLength() && reader != null) {
            reader.deactivate();
            reader = null;
        }
        // Return frame range.
        return range;
    }

    public FrameRange readSamples(long index, int frameCount, int[] channels,
    		float[][] samples, int offset) throws SignalAccessException
    {
        // Seek, then read, as in the all-channel form.
        setReadIndex(index);
        return readSamples(frameCount, channels, samples, offset);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * This is permanent: afterwards getReadIndex, setReadIndex and the read methods throw
     * IllegalStateException.
     */
    public void deactivate() {
        if (reader != null) {
            reader.deactivate();
            reader = null;
        }
        active = false;
    }
}

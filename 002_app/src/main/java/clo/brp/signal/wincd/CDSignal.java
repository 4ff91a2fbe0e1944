/*
 * Exposes one channel of an audio CD track as a signal whose time axis runs at 44100 samples per
 * second. A read goes from a random reader, which zero-pads requests outside the track, to an
 * inner sequential reader. That reader converts sample counts to CD frames, fetches them from the
 * shared CDTrack in chunks of at most 26 frames and decodes the chosen channel. The random reader
 * keeps its own index and replaces or drops the inner reader on backward seeks, out-of-track seeks
 * and at the track end. Once a random reader is deactivated, its position and read calls throw
 * IllegalStateException.
 */
package clo.brp.signal.wincd;

import app.error.ErrorReporter;
import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.media.DecoderFactory;
import audio.media.PcmCodec;
import app.raven.ui.MainFrame;
import app.signal.AbstractSignal;
import app.signal.AudioFiles;
import app.signal.LinearScale;
import app.signal.Signal;
import app.signal.SignalAccessException;
import app.signal.SignalAccessor;
import app.signal.SignalAxis;
import app.signal.SignalDescriptor;
import app.signal.SignalDescriptor2;
import app.signal.SequentialSignalReader;
import app.signal.SignalReader3;
import app.signal.UnsupportedSignalAccessTypeException;
import app.util.Extent;
import app.util.UnitType;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * One channel of a CD track, read through native CDTrack calls. It offers a sequential reader
 * (SignalReader3) and a random-access reader (SequentialSignalReader) built on it.
 */
public class CDSignal extends AbstractSignal
{
    /**
     * Handed to the base class as the supported access types; getAccessor serves exactly these two
     * classes and throws for any other.
     */
    private static Class[] sSupportedAccessTypes = new Class[] {SignalReader3.class, SequentialSignalReader.class};
    /**
     * Shared by every reader made from this signal; each reader keeps only its own CD frame
     * position into it.
     */
    private CDTrack mCDTrack;
    /**
     * Picks which channel of the stereo track the decoder extracts; the descriptor always reports
     * a single channel.
     */
    private int mChannelNum;

    public CDSignal(CDTrack cdTrack, int channelNum)
    {
        super(createSignalInfo(cdTrack), sSupportedAccessTypes);
        mCDTrack = cdTrack;
        mChannelNum = channelNum;
    }

    /**
     * Static because it runs before the instance exists, so it takes the track directly. The time
     * axis maps sample n to n / 44100 seconds, e.g. sample 88200 is 2.0 s. setSampleCount gives it
     * bounds 0 to length - 1, or NaN bounds when the length is 0.
     */
    private static SignalDescriptor2 createSignalInfo(CDTrack cdTrack)
    {
        AudioFormat audioFormat = CDTrack.getAudioFormat();
        final double SAMPLING_RATE = 44100.0;
        final int NUM_CHANNELS = 1;
        // Samples per channel, derived by the track from its CD frame span and frames-per-second
        // rate.
        final long LENGTH = cdTrack.getLength();
        
        SignalAxis timeAxis = new LinearScale("Time");
        ((LinearScale)timeAxis).setUnits(UnitType.SECOND);
        ((LinearScale)timeAxis).setSampleCount(LENGTH);
        ((LinearScale)timeAxis).setScale(1.0 / SAMPLING_RATE);
        ((LinearScale)timeAxis).setOffset(0);
        
        // Amplitude bounds come from the fixed 16-bit PCM format shared by all tracks, not from
        // measured sample data.
        SignalAxis amplitudeAxis = new LinearScale("Amplitude");
        amplitudeAxis.setLowerBound(AudioFiles.getMinSampleValue(audioFormat));
        amplitudeAxis.setUpperBound(AudioFiles.getMaxSampleValue(audioFormat));
        
        // Empty arrays fill the descriptor's remaining array parameters.
        SignalAxis[] empty = new SignalAxis[0];
        int[] emptyInt = new int[0];

        return new SignalDescriptor("Peachy", NUM_CHANNELS, emptyInt, LENGTH,
                (LinearScale)timeAxis, empty, amplitudeAxis);
    }

    /**
     * The whole track is available at once, starting at sample 0 and spanning the full signal
     * length; getExtents wraps this single extent.
     */
    public Extent getAvailableExtent()
    {
        return new Extent(0, getSignalLength());
    }

    public Extent[] getExtents()
    {
        return new Extent[]{getAvailableExtent()};
    }

    /**
     * Each call builds a fresh reader. A construction failure is reported as an unsupported access
     * type, and any other requested class falls through to the final throw.
     */
    public SignalAccessor getAccessor(Class type) throws UnsupportedSignalAccessTypeException
    {
        try
        {
            if (type == SignalReader3.class)
            {
                return new _CDSequentialReader();
            }
            else if (type == SequentialSignalReader.class)
                return new _RandomReader();
        }
        catch (Exception e)
        {
            throw new UnsupportedSignalAccessTypeException();
        }

        throw new UnsupportedSignalAccessTypeException();
	}

    /**
     * Accepts any read index, including negative ones and ones past the end, and fills the
     * out-of-track part of each request with zeros. In-track samples come from an inner sequential
     * reader, which is created lazily and discarded whenever it cannot continue from the current
     * position.
     */
    private class _RandomReader extends SignalDescriptor implements SequentialSignalReader
    {
        private _CDSequentialReader mReader;
        /**
         * Position in signal samples; it may be negative, or at or beyond the signal length.
         */
        private long mReadIndex;
        /**
         * Cleared only by deactivate; after that checkState makes position and read calls throw.
         */
        private boolean mActive;

        /**
         * Starts at sample 0 with an inner reader already created, so the first in-track read
         * needs no extra setup.
         */
        public _RandomReader() throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException
        {
            super(CDSignal.this);
            mReader = new _CDSequentialReader();
            mReadIndex = 0;
            mActive = true;
        }

        public Signal getSignal()
        {
            return CDSignal.this;
        }

        public long getReadIndex()
        {
            checkState();
            return mReadIndex;
        }
        
        private void checkState()
        {
            if (!mActive)
                throw new IllegalStateException("Attempt to use inactive signal reader.");
        }

        /**
         * Seeks by signal sample index. An in-track target repositions the inner reader at once;
         * any other target only records the index.
         */
        public void setReadIndex(long index)
        {
            checkState();
            
            // Check for degenerative case
            if (index == mReadIndex)
                return;
                
            // If the read index is less than the current index, recreate
            // the sequential reader before moving it to the read index.
            if (index >= 0 && index < getSignalLength()) 
            {
                // Moving backwards, or having no sequential reader, discards any old one and
                // starts a new one before seeking it.
                if (index < mReadIndex || mReader == null)
                {
                    // The old reader is deactivated before the reference is replaced, so it is not
                    // left marked active.
                    if (mReader != null)
                    {
                        mReader.deactivate();
                        mReader = null;
                    }
                    try
                    {
                        mReader = new _CDSequentialReader();
                    }
                    catch (Exception e)
                    {
                        // Wrapped in an unchecked exception because setReadIndex declares no
                        // checked ones.
                        throw new RuntimeException ("Couldn't create new sequential audio file reader.");
                    }
                }
                
                // Set the new read position in the sequential reader.
                mReader.setReadIndex(index);
            }
            else
            {
                // Outside the track no inner reader is kept; readSamples creates one later if the
                // request reaches into the track.
                if (mReader != null)
                {
                    mReader.deactivate();
                    mReader = null;
                }
            }
            
            // Set the new read position within this random reader.
            mReadIndex = index;
        }

        /**
         * Relative move with the same reader replacement rules as setReadIndex.
         */
        public void incrementReadIndex(long delta)
        {
            setReadIndex(mReadIndex + delta);
        }
        
        /**
         * Splits the request into leading zeros, in-track samples and trailing zeros. For a
         * 100-sample signal at index -5 asking for 20: 5 leading zeros, 15 track samples, none
         * after. At index 95 asking for 10: 5 read, 5 trailing zeros, extent (95, 10), and the
         * index becomes 105.
         */
        public Extent readSamples(int numSamples, float[][] buffers, int offset)
            throws SignalAccessException
        {
            checkState();
            
            // Determine how many samples to read from sequential reader
            // and how many zeros to write.
            long zeroSamplesBefore = -mReadIndex;
            if (zeroSamplesBefore < 0)
                zeroSamplesBefore = 0;
            else if (zeroSamplesBefore > numSamples)
                zeroSamplesBefore = numSamples;
            
            // Counts the part of the request past the end of the signal, clamped to the range 0 to
            // numSamples.
            long zeroSamplesAfter = (mReadIndex + numSamples) - this.getSignalLength();
            if (zeroSamplesAfter < 0)
                zeroSamplesAfter = 0;
            else if (zeroSamplesAfter > numSamples)
                zeroSamplesAfter = numSamples;

            // Each count was clamped to numSamples, so the int casts keep their values.
            int totalZeroSamples = (int) (zeroSamplesBefore + zeroSamplesAfter);
            int samplesToRead = numSamples - totalZeroSamples;
                        
            // Place requested samples in completed buffer.
            int index = offset;
            
            // Pad the beginning of the buffer with zero samples.
            if (zeroSamplesBefore != 0)
            {
                fillWithZeros(buffers, index, (int) zeroSamplesBefore);
                index += zeroSamplesBefore;
            }
            
            // Try to read samples
            if (samplesToRead != 0)
            {
                // Validate the sequential reader
                if (mReader == null)
                {
                    try
                    {
                        // A missing reader here means the index was negative, so a new reader
                        // starting at sample 0 lines up with the first track sample after the
                        // leading zeros.
                        mReader = new _CDSequentialReader();
                    }
                    catch (Exception e)
                    {
                        throw new SignalAccessException("Sequential audio file reader creation failed.");
                    }
                }

                try
                {
                    mReader.readSamples(samplesToRead, buffers, index);
                    index += samplesToRead;
                }
                catch (Exception e)
                {
                    // Any failure of the inner read is reported with this fixed message.
                    throw new SignalAccessException("Unexpected thread interrupt.");
                }
            }
            
            // Pad the end of the buffers with zero samples.
            if (zeroSamplesAfter != 0)
            {
                fillWithZeros(buffers, index, (int) zeroSamplesAfter);
                index += zeroSamplesAfter;
            }
                        
            // Return an extent that represents the number of samples
            // successfully read, and advance read position.
            Extent readExtent = new Extent(mReadIndex, totalZeroSamples + samplesToRead);
            mReadIndex += totalZeroSamples + samplesToRead;
                        
            // Reset state if necessary.
            if (mReadIndex >= getSignalLength())
            {
                // Reaching the end releases the inner reader; a later backward seek or a read from
                // a negative index creates a fresh one.
                if (mReader != null)
                {
                    mReader.deactivate();
                    mReader = null;
                }
            }
            
            return readExtent;
        }

        /**
         * Zeroes the same index range in every row; each row must hold at least index + numToFill
         * elements.
         */
        private void fillWithZeros(float[][] buffers, int index, int numToFill)
        {
            int start = index;
            int stop = start+numToFill;
            // fill the buffers with zero's
            for (int ii=0; ii!=buffers.length; ii++)
            {
                Arrays.fill(buffers[ii], start, stop, 0);
            }
        }
        
        /**
         * Seek then read; a forward seek within the track keeps the current inner reader.
         */
        public Extent readSamples(long index, int numSamples, float[][] buffers,
                                  int offset) throws SignalAccessException
        {
            setReadIndex(index);
            return readSamples(numSamples, buffers, offset);
        }

        /**
         * Same zero-padding and index logic as the all-channel read, but the channel list is
         * passed through so buffers[i] receives the decoded row channels[i].
         */
        public Extent readSamples(int numSamples, int[] channels, float[][] buffers,
                                  int offset)
            throws SignalAccessException
        {
            checkState();
            
            // Determine how many samples to read from sequential reader
            // and how many zeros to write.
            long zeroSamplesBefore = -mReadIndex;
            if (zeroSamplesBefore < 0)
                zeroSamplesBefore = 0;
            else if (zeroSamplesBefore > numSamples)
                zeroSamplesBefore = numSamples;
            
            long zeroSamplesAfter = (mReadIndex + numSamples) - this.getSignalLength();
            if (zeroSamplesAfter < 0)
                zeroSamplesAfter = 0;
            else if (zeroSamplesAfter > numSamples)
                zeroSamplesAfter = numSamples;

            int totalZeroSamples = (int) (zeroSamplesBefore + zeroSamplesAfter);
            int samplesToRead = numSamples - totalZeroSamples;
                        
            // Place requested samples in completed buffer.
            int index = offset;
            
            // Pad the beginning of the buffer with zero samples.
            if (zeroSamplesBefore != 0)
            {
                fillWithZeros(buffers, index, (int) zeroSamplesBefore);
                index += zeroSamplesBefore;
            }
            
            // Try to read samples
            if (samplesToRead != 0)
            {
                // Validate the sequential reader
                if (mReader == null)
                {
                    try
                    {
                        mReader = new _CDSequentialReader();
                    }
                    catch (Exception e)
                    {
                        throw new SignalAccessException("Sequential audio file reader creation failed.");
                    }
                }

                try
                {
                    mReader.readSamples(samplesToRead, channels, buffers, index);
                    index += samplesToRead;
                }
                catch (Exception e)
                {
                    throw new SignalAccessException("Unexpected thread interrupt.");
                }
            }
            
            // Pad the end of the buffers with zero samples.
            if (zeroSamplesAfter != 0)
            {
                fillWithZeros(buffers, index, (int) zeroSamplesAfter);
                index += zeroSamplesAfter;
            }
                        
            // Return an extent that represents the number of samples
            // successfully read, and advance read position.
            Extent readExtent = new Extent(mReadIndex, totalZeroSamples + samplesToRead);
            mReadIndex += totalZeroSamples + samplesToRead;
                        
            // Reset state if necessary.
            if (mReadIndex >= getSignalLength())
            {
                if (mReader != null)
                {
                    mReader.deactivate();
                    mReader = null;
                }
            }
            
            return readExtent;
        }

        public Extent readSamples(long index, int numSamples, int channels[],
                float[][] buffers, int offset) throws SignalAccessException
        {
            setReadIndex(index);
            return readSamples(numSamples, channels, buffers, offset);
		}

		public boolean isActive()
		{
			return mActive;
		}
		
		/**
		 * Also deactivates the inner reader, so neither reader stays active afterwards.
		 */
		public void deactivate()
		{
		    if (mReader != null)
		    {
		        mReader.deactivate();
		        mReader = null;
		    }
		    mActive = false;
		}

		/**
		 * Ending use is the same as deactivating.
		 */
		public void markEndOfUse() throws InterruptedException
		{
			deactivate();
		}
    }

    /**
     * Walks the track forward from its CD start frame. Sample counts are converted to CD frames,
     * each native read fetches at most cDefaultCDReadLength frames, and the decoder writes only
     * the selected channel into float rows.
     */
    private class _CDSequentialReader extends SignalDescriptor implements 
	SignalReader3
    {
        /**
         * Largest number of CD frames fetched per native read; it also sizes the scratch buffer of
         * the channel-list read.
         */
        private final static int cDefaultCDReadLength = 26;
        private boolean mActive;
        private long mReadIndex;        // current read position, in decoded frames
        private int mCDReadIndex;       // actual read position, in CD frames
        /**
         * Taken from the track; every sample/CD frame conversion combines it with the fixed 44100
         * samples per second.
         */
        private double mCDFramesPerSecond;
        private PcmCodec mDecoder;

        private _CDSequentialReader()
        {
		    super(CDSignal.this);
            mActive = true;
            mReadIndex = 0;
            mCDReadIndex = 0;
            mCDFramesPerSecond = mCDTrack.getCDFramesPerSecond();
            // Reading starts at the track's first CD frame, not at CD frame 0.
            mCDReadIndex = mCDTrack.getCDStartFrame();
            // Built for the track's fixed PCM format and this signal's channel number.
            mDecoder = DecoderFactory.create(CDTrack.getAudioFormat(), mChannelNum);
        }
        
        /**
         * With 75 CD frames per second, a request for 1000 samples needs ceil(1.70) = 2 CD frames,
         * about 1176 samples. signalLengthToRead is capped by what remains of the request, so only
         * 1000 are decoded: the read index advances by 1000 while the CD position moves 2 frames.
         */
        public int readSamples(int numSamples, float[][] buffers, int offset)
        {
            if (mCDReadIndex == 0)
            {
                System.out.println("break here");
            }
            MainFrame.getInstance().setStatus("Reading from CD ..."); 
            System.out.println("Reading from CD ...");
            long radStart = System.currentTimeMillis();

            // The sample count is rounded up to whole CD frames, and decoding stops at numSamples.
            int lengthToRead = (int) Math.ceil((numSamples / 44100.0) * mCDFramesPerSecond);
            int actuallyRead = 0;
            try
            {
                while (lengthToRead > 0)
                {
                    int amountToRead = (lengthToRead>cDefaultCDReadLength) ? cDefaultCDReadLength : lengthToRead;
                    // this is of course the number of expected decoded samples
                    int signalLengthToRead = Math.min(CDFramesToSignal(amountToRead), numSamples - actuallyRead);
                    // Fetches whole CD frames from the current CD position; a CDException leaves
                    // the loop with the counters as of the last decoded chunk.
                    byte[] buffer = mCDTrack.read(mCDReadIndex, amountToRead);
                    lengthToRead -= amountToRead;
                    // Decoded samples go straight into the caller's rows at the running offset,
                    // which then moves past them.
                    mDecoder.decode(buffer, 0, signalLengthToRead, buffers, offset);
                    mCDReadIndex += amountToRead;
                    mReadIndex += signalLengthToRead;
                    actuallyRead += signalLengthToRead;
                    offset += signalLengthToRead;
                }
            }
            catch (CDException e)
            {
               /*
                * Error reading from drive, return zeros.
                */
               for (int ii=0; ii!=buffers.length; ii++)
                   Arrays.fill(buffers[ii], offset, offset + numSamples - actuallyRead, 0.0f);
               // On a drive error the unread rest of the request is zeroed in every row. The return
               // value counts just the chunks decoded before the failure.
               ErrorReporter.showErrorDialog("CD Read Error", e.getMessage());
            }
            System.out.println("CD Rip; Num Frames: " + numSamples + " Time: " + (System.currentTimeMillis()-radStart));
            MainFrame.getInstance().setStatus(""); 
            return actuallyRead;
        }

        /**
         * Decodes each chunk into a scratch array, then copies row channels[i] into buffers[i].
         * The CD frame count covers whole seconds plus one frame for any remainder: 50000 samples
         * gives one second's worth of frames plus 1.
         */
        public int readSamples(int numSamples, int[] channels, float[][] buffers, int offset)
        {
            // convert the sample count to CD frames
            int lengthToRead = (int) ((numSamples / 44100) * mCDFramesPerSecond);
            // read one extra CD frame for a partial second
            if (numSamples % 44100 > 0)
                lengthToRead += 1;
            int actuallyRead = 0;
            int actuallyDecoded = 0;
            // Sized for one full chunk of cDefaultCDReadLength CD frames, the largest amountToRead
            // can be.
            float[][] densePcmData = new float[getNumChannels()][CDFramesToSignal(cDefaultCDReadLength)]; 
            MainFrame.getInstance().setStatus("Reading from CD ..."); 
            System.out.println("Reading from CD ...");

            try
            {
                while(lengthToRead > 0)
                {
                    int amountToRead = (lengthToRead>cDefaultCDReadLength) ? cDefaultCDReadLength : lengthToRead;
                    int signalLengthToRead = CDFramesToSignal(amountToRead);
                    byte[] buffer = mCDTrack.read(mCDReadIndex, amountToRead);
                    lengthToRead -= amountToRead;
                    mDecoder.decode(buffer, 0, signalLengthToRead, densePcmData, 0);
                    for (int ii=0; ii!=channels.length; ii++)
                    {
                        System.arraycopy(densePcmData[channels[ii]], 0, buffers[ii], offset, signalLengthToRead);
                    }
                    mCDReadIndex += amountToRead;
                    mReadIndex += signalLengthToRead;
                    actuallyRead += signalLengthToRead;
                    offset += signalLengthToRead;
                }
            }
            catch (CDException e)
            {
                Arrays.fill(buffers[0], 0.0f);
                ErrorReporter.showErrorDialog("CD Read Error", e.getMessage());
            }
            MainFrame.getInstance().setStatus(""); 
            return actuallyRead;
        }

        /**
         * At 75 CD frames per second, 1000 samples is 1.70 frames and becomes 1.
         */
        private int signalFramesToCD(int signalFrames)
        {
            // Whole CD frames: the sample count is converted and truncated to a CD frame.
            return (int)
                ( ((signalFrames / 44100.0) * mCDFramesPerSecond) );

        }

        /**
         * Also truncated: 26 CD frames at 75 per second is 26/75 s, about 15288 samples.
         */
        private int CDFramesToSignal(int CDFrames)
        {
            return (int) (((CDFrames/mCDFramesPerSecond) * 44100));
        }

        /**
         * Samples left from the read position to the end of the signal, narrowed to int.
         */
        public int getNumFramesAvailable()
        {
            return (int) (getSignalLength() - mReadIndex);
        }

        public void incrementReadIndex(long delta)
        {
            setReadIndex(mReadIndex+delta);
		}

        /**
         * No data is read here; the next readSamples fetches from the recomputed CD frame.
         */
        public void setReadIndex(long offset)
		{
		    mReadIndex = offset;
		    // Seeks by recomputing the CD frame from the track start plus the converted offset, so
		    // the CD position moves in whole CD frames.
		    mCDReadIndex = signalFramesToCD((int) offset) + mCDTrack.getCDStartFrame();
		}
		
		public long getReadIndex()
		{
		    return mReadIndex;
		}

		/**
		 * Only clears the flag that isActive reports.
		 */
		public void deactivate()
		{
			mActive = false;
		}
	
		public boolean isActive()
		{
			return mActive;
		}
		
		public Signal getSignal()
		{
		    return CDSignal.this;
		}

		public void markEndOfUse()
		{
			deactivate();
	}
		
		private void checkState()
		{
			if (!mActive)
				throw new IllegalStateException("Attempt to use inactive signal reader.");
		}
    }
}

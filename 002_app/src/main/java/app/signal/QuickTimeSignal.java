/*
 * Describes the sound of one movie track as a signal and serves its samples by exporting ranges of
 * the track into memory through the movie framework, then decoding those bytes with the Java sound
 * API. Construction first exports a short probe clip only to learn the channel count, frame rate
 * and amplitude bounds for the descriptor, while the media sample count gives the length.
 * getAccessor hands out either a forward-only SequentialReader, which exports and decodes one
 * range at a time, or a SeekableReader. The SeekableReader keeps zero-based positions, zero-fills
 * frames outside the signal and drives a SequentialReader underneath. Readers reach the owner's
 * track, movie, exporter and export offset through the static getters.
 */
package app.signal;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.media.DecoderFactory;
import audio.media.PcmCodec;
import app.util.Extent;
import app.util.UnitType;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import quicktime.sound.SndHandle;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.qtcomponents.MovieExporter;

/**
 * A QuickTime signal describes the audio of a QuickTime movie track. Samples are obtained
 * by exporting ranges of the track to WAVE data and decoding the result.
 *
 * @see SignalDescriptor
 */
public class QuickTimeSignal extends AbstractSignal {
    private Track track;
    private Movie movie;
    private MovieExporter exporter;
    /**
     * Given at construction and passed to DecoderFactory.createDecoder when a SequentialReader
     * builds its decoder.
     */
    private int exportOffset=0;
		
  /**
   * The descriptor is built by createSignalInfo before these fields are set, so track and movie
   * are passed to it as arguments. The exporter made here is shared by every reader of this signal
   * for its range exports. An exception while creating the exporter or the file info is printed
   * and not rethrown.
   */
  public QuickTimeSignal(String name, Track track, Movie movie, int export) {
  	super(createSignalInfo(name,track,movie),accessorTypes);
    this.track = track;
    this.movie = movie;
    this.exportOffset = export;
    try {
      // open for export to WAVE audio ('WAVE')
      exporter = new MovieExporter(1463899717);
      long sampleCount = track.getMedia().getSampleCount();
      FileSegment[] segments = new FileSegment[1];
      // One file segment covers the whole media, starting at position 0 and spanning the sample
      // count.
      segments[0] = new FileSegment(name,new Extent(0L,sampleCount));
			setFileInfo(segments);
    } catch (Exception e) {
      e.printStackTrace();
    }
	}
	
	/**
	 * Returns null, after printing the exception, when any step throws.
	 */
	protected static SignalDescriptor2 createSignalInfo(String name,
		Track track, Movie movie) {
    try {
      // open for export to WAVE audio ('WAVE')
      MovieExporter e = new MovieExporter(1463899717);
			
      // find audio format from the track's sound media
      SoundDescription sd = (SoundDescription) track.getMedia().getSampleDescription(1);
			
      // export a tenth of a second of the movie to WAV data ('twos' samples), then convert to AIS
      SndHandle sh = new SndHandle(sd.getNumberOfChannels(),sd.getSampleRate(),sd.getSampleSize(),1953984371);
			
      DataRef dataRef = new DataRef(sh);
			
      // The probe lasts a tenth of the movie time scale; for example, a time scale of 600 exports
      // 60 time units. Only the format of the probe is used, never its samples.
      e.toDataRef(dataRef,movie,track,0,(int)(movie.getTimeScale()*0.1));
      AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sh.getSoundData().getBytes()));
			
      AudioFormat format = ais.getFormat();
				
      int numChannels = format.getChannels();
      // The length comes from the media sample count, not from the probe, which holds only the
      // short clip.
      long signalLength = track.getMedia().getSampleCount();
      double frameRate = format.getFrameRate();
       
      LinearScale timeAxis = new LinearScale("Time");
      timeAxis.setUnits( UnitType.SECOND );
      timeAxis.setSampleCount((long)signalLength);
      // A scale of 1/frameRate turns a frame index into seconds; at 44100 frames per second, frame
      // 44100 lies at 1.0 s.
      timeAxis.setScale(1.0/frameRate);
      timeAxis.setOffset(0.0);
			
      SignalAxis sampleAxis = new LinearScale("Amplitude");
      sampleAxis.setLowerBound( AudioFiles.getMinSampleValue(format) );
      sampleAxis.setUpperBound( AudioFiles.getMaxSampleValue(format) );
	       
	      // no sample array dimensions
	      SignalAxis[] axes = new SignalAxis[0];
	      // With no sample array dimensions, each frame holds a single value per channel.
	      int[] samplesize = new int[0];

			return new SignalDescriptor(name,numChannels,samplesize,signalLength,
				timeAxis,axes,sampleAxis);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
	}

	/**
	 * The full length from frame 0 is reported as available, because readers export any range on
	 * demand.
	 */
	public Extent getAvailableExtent () {
		return(new Extent(0L,getSignalLength()));
	}
	
	/**
	* Get a new accessor on the data underlying this signal. Sequential (SignalReader3) and seekable
	* (SequentialSignalReader) readers are supported.
	*
	* @param accessorType the requested accessor type
	* @return a new signal accessor
	* @exception UnsupportedSignalAccessTypeException if the type is not supported
	*/
	public SignalAccessor getAccessor(Class accessorType)
		 throws UnsupportedSignalAccessTypeException {
		// SignalReader3 is tried before SequentialSignalReader. A request matches if its type is the supported type or one of its
		// supertypes.
		try {	
			// SignalReader3 is tested first, so a request for a type that is a supertype of both
			// reader interfaces gets the forward-only SequentialReader. Only a type assignable
			// from SequentialSignalReader but not from SignalReader3 yields a SeekableReader.
			if ((signalReader3Class==null ?
				(signalReader3Class=loadClass("app.signal.SignalReader3")) :
				signalReader3Class).isAssignableFrom(accessorType))
				return(new SequentialReader());
			if ((signalReader2Class==null ?
				(signalReader2Class=loadClass("app.signal.SequentialSignalReader")) :
				signalReader2Class).isAssignableFrom(accessorType))
				return(new SeekableReader());
		} catch (Exception e) {
			// The SeekableReader constructor declares checked file exceptions; any exception while
			// building a reader is printed and reported as an unsupported type.
			e.printStackTrace();
			throw(new UnsupportedSignalAccessTypeException());
		}
		throw(new UnsupportedSignalAccessTypeException());
	}
	
  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so static initializers
   * and conditional expressions can call this without a try block.
   */
  static Class loadClass (String className) {
    try {
      return(Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
		
	private static int seekChunkSize = 5000;
	/**
	 * readChunkSize is the per-channel width of the SequentialReader scratch buffer, so the
	 * channel-selecting read decodes at most 1000 frames per pass.
	 */
	private static int readChunkSize = 1000;

	static int getReadChunkSize() { return(readChunkSize); }

  static Track getTrack (QuickTimeSignal m) { return(m.track); }

  static Movie getMovie (QuickTimeSignal m) { return(m.movie); }

  static MovieExporter getExporter (QuickTimeSignal m) { return(m.exporter); }

  static int getExportOffset (QuickTimeSignal m) { return(m.exportOffset); }

  /**
	* Accessor types supported by this signal.
	*/
  private static Class signalReader3Class,signalReader2Class;
  /**
   * Passed to the AbstractSignal constructor. Static fields initialize in textual order, so both
   * class caches are still null here, and evaluating this array fills the caches that getAccessor
   * later reads.
   */
  private static Class[] accessorTypes = {
  	signalReader3Class==null ?
  	(signalReader3Class=loadClass("app.signal.SignalReader3")) : signalReader3Class,
  	signalReader2Class==null ?
  	(signalReader2Class=loadClass("app.signal.SequentialSignalReader")) : signalReader2Class
  };


/**
 * Forward reader that counts from media sample number 1. It keeps one decoded stream for the last
 * exported range, held in validRange, and exports a new range only once readIndex leaves that
 * range.
 */
private class SequentialReader extends SignalDescriptor implements SignalReader3 {
	private boolean active;
	private long readIndex;
	private Extent validRange;
	private AudioInputStream audioStream;
	private PcmCodec decoder;
	private float[][] samples;
	private SoundDescription soundDescription;
	private final QuickTimeSignal owner;

  	public SequentialReader() {
    	super(QuickTimeSignal.this);
    	this.owner = QuickTimeSignal.this;
	        active = true;
	        readIndex = 1;
	        validRange = new Extent(0L,0L);
	        samples =
	        	new float[getNumChannels()][getReadChunkSize()];
	    }

	    public void setReadIndex (long frameIndex) {
	        // Any move, forward or back, empties validRange so the next read exports afresh from
	        // the new index. Setting the same index keeps the open stream and its decode position.
	        if (frameIndex!=this.readIndex) validRange = new Extent(0L,0L);
	        this.readIndex = frameIndex;
	    }

	    public long getReadIndex () {
	      return(readIndex);
	    }
			
	    public void incrementReadIndex (long nFrames) {
	        setReadIndex(readIndex+nFrames);
	    }

	    /**
	     * Row i of output receives signal channel channels[i]; for example, channels {1} puts the
	     * second channel into output[0].
	     */
	    public int readSamples (int nFrames, int[] channels,
	    	float[][] output, int outputPos) {
	        checkActive();
	        int remainingFrames = nFrames;
					while (remainingFrames!=0) {
	            // r2 is the number of loaded frames from readIndex onward; zero or less means the
	            // index lies outside the loaded range.
	            long r2 = (validRange.getEnd()-readIndex+1);

							if (r2<=0) {
								// Exports ten times the frames still wanted, clamped to the signal
								// end in loadRange. For example, 512 frames wanted at index 1
								// exports samples 1 to 5121, so the following calls decode from
								// the same stream.
								loadRange(readIndex,readIndex+remainingFrames*10);
								// If the load failed or yielded nothing at this index, the loop
								// stops and the short count is returned.
								if (validRange.getEnd()-readIndex+1<=0) break;
							}
	            else {
	                int n = (int) (r2<remainingFrames ?
	                	r2 : remainingFrames);
	                // Each pass is bounded by the loaded range, the frames still wanted and the
	                // scratch width, so samples[c] is never overrun.
	                int m = getReadChunkSize()<n ? getReadChunkSize() : n;
	                int x = 0;
	                    try{
	                        x = decoder.readSamples(audioStream,m,samples,0);
	                    } catch (Exception e2) {
	                      e2.printStackTrace();
	                    }
	               if (x==0) break; // early break on eof
	               for (int i=0; i!=channels.length; i++)
	               	System.arraycopy(samples[channels[i]],0,output[i],outputPos,x);
	              remainingFrames -= x;
	              readIndex += x;
	              outputPos += x;
	                }
	            }
	            // Frames actually delivered; this is less than nFrames when a load or a decode
	            // produced nothing.
	            return(nFrames-remainingFrames);
	        }


			/**
			 * Decodes all channels straight into output with no scratch buffer, and exports
			 * exactly the frames still wanted rather than ten times as many.
			 */
			public int readSamples (int nFrames, float[][] output, int outputPos) {
	        checkActive();
	        int remainingFrames = nFrames;
					while (remainingFrames!=0) {
	            long r2 = (validRange.getEnd()-readIndex+1);

							if (r2<=0) {
								loadRange(readIndex,readIndex+remainingFrames);
								if (validRange.getEnd()-readIndex+1<=0) break;
							}
	            else {
	                int n = (int) (r2<remainingFrames ?
	                	r2 : remainingFrames);

	                int x =0;
	                    try{
                      // A decoder exception is printed and counts as zero frames, which ends the
                      // loop.
                      x = decoder.readSamples(audioStream,n,output,outputPos);
	                    } catch (Exception e2) {
                      e2.printStackTrace();
	                    }
	               if (x==0) break; // early break on eof
	              outputPos += x;
	              readIndex += x;
	              remainingFrames -= x;
	                }
	            }
	            return(nFrames-remainingFrames);
	        }

	    /**
	     * Replaces the current stream with a fresh export of samples begPos to endPos, after
	     * raising a begPos of 0 to 1 and capping endPos at the signal length. Sample numbers are
	     * converted to media time, and the movie time scale is switched to the media's scale
	     * during the export so that the start and duration are read in media units.
	     */
	    private void loadRange (long begPos, long endPos) {
					long sL = getSignalLength();
					if (begPos==0) begPos = 1;
					if (endPos>sL) endPos = sL;
					try {
      System.out.println("Now waiting on QuickTime.");
						Media m = getTrack(owner).getMedia();
						int startInMedia = m.sampleNumToMediaTime((int) begPos).time;
						int endInMedia = m.sampleNumToMediaTime((int) endPos).time;

	          if (soundDescription==null) {
		           soundDescription = (SoundDescription) getTrack(owner).getMedia().
	                 getSampleDescription(1);
	          }
	             
	          // export the range to WAV data ('twos' samples), then convert to AIS
						SndHandle sh = new SndHandle(soundDescription.getNumberOfChannels(),
            soundDescription.getSampleRate(),soundDescription.getSampleSize(),
            1953984371);
						DataRef dataRef = new DataRef(sh);
						int oldTS = getMovie(owner).getTimeScale();
            
            getMovie(owner).setTimeScale(m.getTimeScale());
            try {

						getExporter(owner).toDataRef(dataRef,getMovie(owner),getTrack(owner),startInMedia,endInMedia-startInMedia);
            } finally {
      
            // The old time scale is restored even if the export throws.
            getMovie(owner).setTimeScale(oldTS);
            }
						if (audioStream!=null) audioStream.close();
						byte[] bytes = sh.getSoundData().getBytes();
      System.out.println("QuickTime finished.");
						audioStream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes)); 
						// The decoder is created only on the first load, from that stream's format
						// and the owner's export offset. Every later stream is decoded with that
						// first decoder.
						if (decoder==null) decoder = DecoderFactory.createDecoder(audioStream.getFormat(), getExportOffset(owner));
						// The range is recorded only after a successful export. On an exception
						// the message is printed and validRange keeps its old value, which the
						// caller's re-check then sees.
						validRange = new Extent(begPos,endPos-begPos);
					} catch (Exception ex) {
            System.out.println(ex);
          }
	    }


		public int getNumFramesAvailable () {
			// Frames left from readIndex to the signal length, narrowed to int.
			return((int) (getSignalLength()-readIndex));
		}
		
		public Signal getSignal() { return(owner); }
		
		public boolean isActive() { return(active); }

	    public void deactivate () {
	    	active = false;
	    }
	    	
	    private void checkActive() {
	        if (!active)
	            throw(new IllegalStateException(
	                "Attempt to use inactive signal reader."));
	    }


		}
		

/**
 * Random-access reader with zero-based positions that may lie before 0 or past the end. Frames
 * outside the signal are zero-filled, and only the part inside it is read through a
 * SequentialReader whose index stays one higher. The inner reader is released when the position
 * leaves the signal and is recreated on demand.
 */
private class SeekableReader extends SignalDescriptor implements SequentialSignalReader {
	private SequentialReader sequentialReader;
	private long readIndex;
	private boolean active;
	private final QuickTimeSignal owner;
			
	public SeekableReader() throws FileNotFoundException, FileIoException,
              UnsupportedAudioFileTypeException{
	  super(QuickTimeSignal.this);
	  this.owner = QuickTimeSignal.this;
	
		sequentialReader = new SequentialReader();
		// Outer index 0 and inner index 1 both name the first frame.
		readIndex = 0;
		active = true;
	}

	public Signal getSignal () { return(owner); }

	public long getReadIndex () {
		checkActive();
		return(readIndex);
	}

	private void checkActive () {
		if (!active)
			throw(new IllegalStateException("Attempt to use inactive signal reader."));
	}

/**
 * Seek to a frame. Seeking backward restarts the sequential reader; seeking outside the
 * signal releases it.
 */
	public void setReadIndex (long frameNumber)
	{
		checkActive();
		if (frameNumber==this.readIndex) return;

		// kill it
		if (frameNumber<0 || frameNumber>=getSignalLength()) {
			if (sequentialReader!=null) {
				sequentialReader.deactivate();
				sequentialReader = null;
			}
		}
		else {
			// A backward seek replaces the inner reader, discarding its stream and loaded range. A
			// forward seek keeps the reader and only moves its index.
			if (frameNumber<readIndex) {
				if (sequentialReader!=null) {
					sequentialReader.deactivate();
					sequentialReader = null;
				}
		
				try {
					sequentialReader = new SequentialReader();
                } catch (Exception e) {
					throw(new RuntimeException
					("Couldn't create new sequential audio file reader."));
				}
			}
			
			// Adding 1 converts the zero-based frame into the inner reader's one-based sample
			// number.
			sequentialReader.setReadIndex(frameNumber+1);
		}
		
		readIndex = frameNumber;
	}

	public Extent readSamples (int length, float[][] buffer, int offset)
		throws SignalAccessException {
		checkActive();

// pre-read buffer operations: count the frames before 0. if the index prior to 0 is
// larger than given length, set this count to length

		long prepad = -readIndex;
		// For a length of 100 and a signal length of 1000: readIndex -30 gives prepad 30, postpad
		// 0 and 70 frames read; readIndex 950 gives postpad 50 and 50 frames read.
		if (prepad<0) prepad = 0;
		else if (prepad>length) prepad = length;

// post-read buffer operations: count the frames after the signal end. if that count is
// larger than given length, set this count to length.

		long postpad = readIndex+length-getSignalLength();
		if (postpad<0) postpad = 0;
		else if (postpad>length) postpad = length;

// frames left to actually read

		int framesRemaining = length - (int) (prepad+postpad);
		
		int pos = offset;

		// zero fill before
		if (prepad!=0) {
			zeroFill(buffer,pos,(int)prepad);
			pos += prepad;
		}
		
		if (framesRemaining!=0)
		   {
			if (sequentialReader==null)
				try {
					// Recreated lazily after the inner reader was released at the end of the
					// signal or by an out-of-range seek.
					sequentialReader = owner.new SequentialReader();
				} catch (Exception e) {
					throw(new SignalAccessException("Sequential audio file reader creation failed."));
				}
				
			int got = 0;
			try {
				got = sequentialReader.readSamples(framesRemaining,buffer,pos);
			} catch (Exception e) {
				throw(new SignalAccessException("Unexpected thread interrupt."));
			}
			if (got!=framesRemaining) {
				// On a short read, the inner reader is reset to the one-based number of this
				// call's first real frame and readIndex is left unchanged, so the same read can be
				// repeated.
				sequentialReader.setReadIndex(readIndex+prepad+1);
				throw(new SignalAccessException("Sequential audio file read ended early."));
			}
			
			pos += framesRemaining;
		   }

		// zero fill after
		if (postpad!=0) {
			zeroFill(buffer,pos,(int)postpad);
			pos += postpad;
		}

		// Padding plus frames read equals length, so the returned extent starts at the old
		// readIndex and spans the whole request.
		int totalRead = (int)(prepad+postpad)+framesRemaining;
		Extent rangeRead = new Extent (readIndex,totalRead);
		
		// postinc
		readIndex += totalRead;
		// Once past the end, the inner reader is released; a later seek back into the signal
		// creates a new one.
		if (readIndex>=getSignalLength() && sequentialReader!=null)
		   {
			sequentialReader.deactivate();
			sequentialReader = null;
		   }

		return(rangeRead);
	}

	private void zeroFill (float[][] buffer, int pos, int length) {
		int x0 = pos;
		int x1 = x0 + length;
		// Every row of buffer is zeroed, not only the rows tied to selected channels.
		for (int c=0; c!=buffer.length; c++) Arrays.fill(buffer[c],x0,x1,0.0F);
	}

	public Extent readSamples (long frameIndex, int numFrames, float[][] data, int stripNum)
		throws SignalAccessException {
		// setReadIndex may replace or release the inner reader before the read runs.
		setReadIndex(frameIndex);
		return(readSamples(numFrames,data,stripNum));
		}

	/**
	 * Same steps as the all-channel read, except that channels is passed to the inner reader so
	 * buffer row i receives channel channels[i].
	 */
	public Extent readSamples (int length, int[] channels, float[][] buffer, int offset)
		throws SignalAccessException {

		checkActive();

// pre-read buffer operations: count the frames before 0. if the index prior to 0 is
// larger than given length, set this count to length

		long prepad = -readIndex;
		if (prepad<0) prepad = 0;
		else if (prepad>length) prepad = length;

// post-read buffer operations: count the frames after the signal end. if that count is
// larger than given length, set this count to length.

		long postpad = readIndex+length-getSignalLength();
		if (postpad<0) postpad = 0;
		else if (postpad>length) postpad = length;

// frames left to actually read

		int totalRead = 0;
		int framesRemaining = length - (int) (prepad+postpad);
		
		int pos = offset;

		// zero fill before
		if (prepad!=0) {
			zeroFill(buffer,pos,(int)prepad);
			pos += prepad;
		}
		
		if (framesRemaining!=0)
		   {
			if (sequentialReader==null)
				try {
					sequentialReader = owner.new SequentialReader();
				} catch (Exception e) {
					throw(new SignalAccessException("Sequential audio file reader creation failed."));
				}
				
			int got = 0;
			try {
				got = sequentialReader.readSamples(framesRemaining,channels,buffer,pos);
			} catch (Exception e) {
				throw(new SignalAccessException("Unexpected thread interrupt."));
			}
			if (got!=framesRemaining) {
				sequentialReader.setReadIndex(readIndex+prepad+1);
				throw(new SignalAccessException("Sequential audio file read ended early."));
			}
			
			pos += framesRemaining;
		   }

		// zero fill after
		if (postpad!=0) {
			zeroFill(buffer,pos,(int)postpad);
			pos += postpad;
		}

		totalRead = (int)(prepad+postpad)+framesRemaining;

		Extent rangeRead = new Extent (readIndex,totalRead);
		
		// postinc
		readIndex += totalRead;
		if (readIndex>=getSignalLength() && sequentialReader!=null)
		   {
			sequentialReader.deactivate();
			sequentialReader = null;
		   }

		return(rangeRead);
		}

	public Extent readSamples (long frameIndex, int numFrames, int[] channels, float[][] data, int stripNum)
		throws SignalAccessException {
		setReadIndex(frameIndex);
		return(readSamples(numFrames,channels,data,stripNum));
		}

	public boolean isActive () { return(active); }

	public void deactivate () {
		// The inner reader is deactivated first so it cannot be used through a stale reference;
		// after that, every call on this reader fails in checkActive.
		if (sequentialReader!=null) {
			sequentialReader.deactivate();
			sequentialReader = null;
		}
		
		active = false;
	}

}
}

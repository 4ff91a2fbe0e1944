/*
 * Presents the sound track of a QuickTime movie as a file-backed signal that can be read
 * sequentially or by random access. The channel count, frame count and rate come from
 * readFileFormat. It exports a short stretch of the track into a sound handle and parses those
 * bytes with AudioSystem, and createDescriptor builds the axes from the result. The constructor
 * keeps the track, the movie and one exporter, and describes the whole track as a single segment.
 * A sequential reader exports frame ranges on demand into an in-memory stream and decodes them. A
 * random-access reader zero-fills outside the signal and wraps a sequential reader, replacing it
 * when it moves backwards. The static getters let the inner readers reach the parent's track,
 * movie, exporter and buffer mode.
 */
package audio.signal;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.QuickTimeException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import clo.brp.media.AudioStream;
import clo.brp.media.AudioStreamFactory;
import audio.util.FrameRange;
import audio.util.TimeUnits;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import quicktime.sound.SndHandle;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.qtcomponents.MovieExporter;

public class QuickTimeSignal extends FileSignalBase {

  private static int bufferFrames = 5000;
  /**
   * This value also sets the length of each row of QuickTimeSequentialReader.buffer and caps each
   * copy in its channel-mapped readSamples.
   */
  private static int segmentFrames = 1000; // frames decoded per read

  /**
   * These two types are passed to the superclass, and getAccessor serves exactly these two.
   */
  private static Class[] accessorClasses = new Class[] {
    SequentialReader.class,
    RandomAccessReader.class
  };

  // Set in constructor
  private Track track;
  private Movie movie;

  private MovieExporter exporter;

  /**
   * The constructor parameter never changes this value; loadSegment reads it through getBufferMode
   * when it creates the sample converter.
   */
  private int bufferMode = 0;

  /**
   Constructs a QuickTimeSignal.
   @param bufferMode not used; the buffer mode keeps its default value.
   */
  public QuickTimeSignal(String blockName, Track track, Movie movie, 
                         int bufferMode) {
    // createDescriptor runs before any field is set, so it takes the track and movie as arguments.
    // If it fails, it prints the error and null is passed to the superclass.
    super(QuickTimeSignal.createDescriptor(blockName, track, movie),
          accessorClasses);
    this.track = track;
    this.movie = movie;
    int currentBufferMode = this.bufferMode;

    try {
      // A single exporter is created here and reused by every loadSegment call of every reader.
      exporter = new MovieExporter(1463899717); // 'WAVE'

      // Use a single segment for entire movie.
      long frameCount = track.getMedia().getSampleCount();
      SignalSegment[] s = new SignalSegment[1];
      s[0] = new SignalSegment(blockName,
                               new FrameRange(0L, frameCount));
      setFileInfo(s);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // ---------------------------------------------------------- QuickTimeSignal

  protected static SignalDescriptor createDescriptor
  (String blockName, Track track, Movie movie) {
    try {
      AudioFileFormat aff =
        QuickTimeSignal.readFileFormat(movie, track);

      AudioFormat audioFormat = aff.getFormat();
      int numChannels = audioFormat.getChannels();
      long frameCount = aff.getFrameLength();
      double frameRate = audioFormat.getFrameRate();

      Axis2 timeAxis = new Axis2("Time");
      timeAxis.setUnits(TimeUnits.SECONDS);
      timeAxis.setLength(frameCount);
      timeAxis.setSpacing(1.0 / frameRate);
      timeAxis.setOrigin(0.0);
      Axis amplitudeAxis = new Axis2("Amplitude");    
      amplitudeAxis.setMinValue(AudioFiles.getMinSampleValue
                      (audioFormat));
      amplitudeAxis.setMaxValue(AudioFiles.getMaxSampleValue
                      (audioFormat));

      Axis[] spaceAxes = new Axis[0];
      int[] alternatives = new int[0];

      // The buffer has the format's channel count and no alternatives or space axes.
      return new SignalBuffer2(blockName, numChannels,
                               alternatives, frameCount, timeAxis,
                               spaceAxes, amplitudeAxis);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
    Returns the audio file format of the sound track of a QuickTime movie.
   
    @throws QuickTimeException if the audio format is 
    unsupported by QuickTime.
   */
  public static AudioFileFormat readFileFormat(Movie movie, Track track) 
    throws QuickTimeException
  {
    try {
      // Export a short segment to determine the audio format.
      MovieExporter exporter = new MovieExporter(1463899717); // 'WAVE'
      Media media = track.getMedia();
      // The sample description at index 1 supplies the channel count, rate and sample size for the
      // sound handle that receives the export.
      SoundDescription description = (SoundDescription)media.getSampleDescription(1);
      SndHandle sound = new SndHandle(description.getNumberOfChannels(),
                                        description.getSampleRate(),
                                        description.getSampleSize(),
                                        1953984371); // 'twos'
      // The export starts at time 0 and lasts a tenth of the movie's time scale. For example, a
      // scale of 600 exports 60 units, which is 0.1 seconds of movie time.
      exporter.toDataRef(new DataRef(sound), movie, track, 0,
                                  (int)(0.1 * movie.getTimeScale()));
      AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sound.getSoundData().getBytes()));
      // Only the format parsed from the exported bytes is kept; the exported samples themselves
      // are discarded.
      AudioFormat format = stream.getFormat();
      float numFrames = media.getSampleCount();
      // This is samples per unit of movie time, not per second. For example, 441000 samples over a
      // duration of 6000 units gives 73.5, which is below 300, so the frame count is recomputed
      // below.
      float calculatedFrameRate = numFrames / movie.getDuration();
      System.out.println("Reported sampleRate based on duration, " +
                         calculatedFrameRate + 
                         " based on numFrames=" +
                         numFrames + " and duration=" +
                         movie.getDuration());
      // In this branch the time scale is switched to 1000 to read the duration in milliseconds, or
      // to 1 if that comes out as zero or less. The old scale is then restored and the frame count
      // becomes rate × length / 1000. For example, 44100 Hz over 10000 ms gives 441000 frames.
      if (calculatedFrameRate < 300) {
        int oldTimescale = movie.getTimeScale();
        movie.setTimeScale(1000);
        int movieLength = movie.getDuration(); // milliseconds            
        if (movieLength <= 0) {
          movie.setTimeScale(1);
          movieLength = movie.getDuration(); // seconds
        }
        movie.setTimeScale(oldTimescale);

        numFrames = (format.getFrameRate() * movieLength) / 1000f;
      }
      // The frame count is truncated to an int for the AudioFileFormat constructor.
      return new AudioFileFormat(QuickTimeFileType.instance, 
                                 format, (int)numFrames);
    }
    catch (Exception e) {
      System.out.println("File format not supported by QuickTime, " +
                         e.toString());
      throw new QuickTimeException("File format unsupported by QuickTime");
    }
  }

  public FrameRange getAvailableExtent() {
    return new FrameRange(0L, getSignalLength());
  }

  /**
   * isAssignableFrom matches the requested type itself or any subtype of it, and the sequential
   * case is tested first. A failure while constructing a reader, or any other requested type, ends
   * in UnsupportedSignalAccessTypeException.
   */
  public SignalAccessor getAccessor(Class type)
    throws UnsupportedSignalAccessTypeException {

    try {
      if (SequentialReader.class.isAssignableFrom(type)) {
        return new QuickTimeSequentialReader();
      }
      else if (RandomAccessReader.class.isAssignableFrom(type)) {
        return new QuickTimeRandomAccessReader();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new UnsupportedSignalAccessTypeException();
    }
    throw new UnsupportedSignalAccessTypeException();
  }

  /**
   * This reader turns movie time into decoded frames. When the read index passes the end of
   * loadedRange, loadSegment exports a new range into a fresh in-memory stream. sampleReader then
   * decodes frames from that stream.
   */
  private class QuickTimeSequentialReader 
    extends SignalBuffer2
    implements SequentialReader {

    public QuickTimeSequentialReader() {
      super(QuickTimeSignal.this);
      active = true;
      readIndex = 1;
      // Because readIndex starts at 1, this empty range makes availableFrames zero or less on the
      // first read, so that read always begins with loadSegment.
      loadedRange = new FrameRange(0L, 0L);
      // Use same # channels as parent for now.
      buffer = new float[getNumChannels()][getSegmentFrames()];
    }

    /**
     * Only the index is recorded here. The next readSamples compares it with loadedRange to decide
     * whether to export a new segment.
     */
    public void setReadIndex(long timePoint) {
      readIndex = timePoint;
    }

    public long getReadIndex() {
      return readIndex;
    }

    public void incrementReadIndex(long incrAmount) {
      setReadIndex(readIndex + incrAmount);
    }

    /** Reads frames of the channels in channelMap into result, loading
        QuickTime segments as needed. */
    public int readSamples(int numSamplesToRead, int[] channelMap, 
                           float[][] result, int start) {
      checkActive();

      int totalFramesRead = numSamplesToRead;
      int numSamplesToCopy;
      int samplesRead ;

      while (numSamplesToRead != 0) {
        // This counts the frames from the read index through the end of the loaded range, both
        // inclusive.
        long availableFrames = loadedRange.getEnd() - readIndex + 1;
        System.out.println("readSamples(channelMap): left=" + numSamplesToRead + " avail=" + availableFrames +
                           " end=" + loadedRange.getEnd() + " framePos=" + readIndex);
        if (availableFrames <= 0) {
          // The request covers ten times the remaining count, and loadSegment clips it to the
          // signal length. For example, with 500 frames left it asks for readIndex to readIndex +
          // 5000. A return of 0 means the load failed and ends the loop.
          if (loadSegment(readIndex, readIndex +
                          (numSamplesToRead* 10)) == 0) break;
          // The loop goes around again so that availableFrames is recomputed against the newly
          // loaded range.
          continue;
        }

        numSamplesToCopy = (int) ((availableFrames < numSamplesToRead) ?
                                  availableFrames : numSamplesToRead);

        // Each decode must fit one row of buffer. For example, 2500 copyable frames are decoded at
        // most 1000 per pass.
        int framesToRead = (getSegmentFrames() < numSamplesToCopy) ?
          getSegmentFrames() : numSamplesToCopy;

        samplesRead = 0;

        try {
          samplesRead = sampleReader.readSamples(
                                                       audioInputStream, 
                                                       framesToRead, 
                                                       buffer,
                                                       0);
        } 
        catch (Exception el) {      // IOException
          el.printStackTrace();
        }
        if (samplesRead == 0) break;

        for (int i = 0; i != channelMap.length; ++i) {
          // Row i of result receives channel channelMap[i] of the decoded frames.
          System.arraycopy(buffer[channelMap[i]], 0, result[i], start,
                           samplesRead);
        }
        numSamplesToRead  -= samplesRead;
        readIndex += samplesRead;
        start += samplesRead;
      }
      return totalFramesRead - numSamplesToRead;
    }

    /** Reads frames of all channels into result, loading QuickTime
        segments as needed. */
    public int readSamples(int numFrames, float[][] result, int start) { 
      // Unlike the channel-mapped version, this method decodes straight into result without using
      // buffer, and when it loads it requests only the frames still needed.
      checkActive();


      int framesLeft = numFrames;  // remaining
      int framesToCopy;
      int framesRead;

      while (framesLeft != 0) {
        long availableFrames = loadedRange.getEnd() - readIndex + 1;
        System.out.println("readSamples: left=" + framesLeft + " avail=" +
                           availableFrames +
                           " end=" + loadedRange.getEnd() + " framePos=" +
                           readIndex);

        if (availableFrames <= 0) {
          // A load failure ends the loop, and the method returns the frames gathered so far.
          if (loadSegment(readIndex, readIndex + framesLeft) == 0) break;
          continue;
        }

        framesToCopy = (int) ((availableFrames < framesLeft) ?
                              availableFrames : framesLeft);


        framesRead = 0;
        try {
          framesRead = sampleReader.readSamples(audioInputStream,
                                                         framesToCopy,
                                                         result, start);
        }
        catch (Exception el) {      // IOException
          el.printStackTrace();
        }
        // A decode that returns nothing, whether from an error or the end of the stream, stops the
        // read early.
        if (framesRead == 0) break;

        start += framesRead;;
        readIndex += framesRead;
        framesLeft -= framesRead;

      }
 
      int framesGot = numFrames - framesLeft;


      return framesGot;
    }

    /**
     * Exports frames startTime through endTime of the track into a sound handle, then replaces
     * audioInputStream with a stream over those bytes. It returns the number of frames requested,
     * or 0 on any failure.
     */
    private long loadSegment(long startTime, long endTime) {
      // A start of 0 is raised to 1, the same value readIndex starts from.
      if (startTime == 0) startTime = 1;
      long signalLength = getSignalLength();
      // The end is clipped to the signal length. For example, with a length of 10000, an end of
      // 12000 becomes 10000.
      if (endTime > signalLength) endTime = signalLength;

      try {
        System.out.println("Setting up QT Export: Loading " +
                           (endTime - startTime + 1) + " frames from " +
                           startTime + " to " + endTime);
        long startSetup = System.currentTimeMillis();

        // The sound description is looked up once and cached for all later loads.
        if (soundDescription == null) {
          soundDescription =(SoundDescription)
            QuickTimeSignal.getTrack(QuickTimeSignal.this).getMedia().getSampleDescription(1);
        }
          
        SndHandle sound = new SndHandle(soundDescription.getNumberOfChannels(),
                                        soundDescription.getSampleRate(),
                                        soundDescription.getSampleSize(),
                                        1953984371); // 'twos'
        DataRef export = new DataRef(sound);
        int oldTimescale = QuickTimeSignal.getMovie(QuickTimeSignal.this).getTimeScale();

        // Setting the movie time scale to the frame rate makes one time unit equal one frame, so
        // the start and duration passed to the exporter count frames.
        QuickTimeSignal.getMovie(QuickTimeSignal.this).setTimeScale((int) QuickTimeSignal.this.getFrameRate());

        System.out.println("Finished setting up QT Export: took " +
                           (System.currentTimeMillis() - startSetup) +
                           " ms; do QT Export");
        long startExport = System.currentTimeMillis();

        // Retry the export once if QuickTime reports an error.
        try {
          // The duration is inclusive of both ends. For example, start 1 and end 5000 export 5000
          // units. If the second attempt also fails, its exception reaches the outer catch and 0
          // is returned.
          QuickTimeSignal.getExporter(QuickTimeSignal.this).toDataRef(export, 
            QuickTimeSignal.getMovie(QuickTimeSignal.this),
            QuickTimeSignal.getTrack(QuickTimeSignal.this),
            (int) startTime,
                                                  1 + (((int) endTime) -
                                                       (int) startTime));
        }
        catch (StdQTException e) {
          System.out.println("loadQTSegment exception: "+e);
          QuickTimeSignal.getExporter(QuickTimeSignal.this).toDataRef(export, 
            QuickTimeSignal.getMovie(QuickTimeSignal.this),
            QuickTimeSignal.getTrack(QuickTimeSignal.this),
            (int) startTime,
                                                  1 + (((int) endTime) -
                                                       (int) startTime));          
        }
        
        System.out.println("Finished QT Export: took " +
                           (System.currentTimeMillis() -
                            startExport) + " ms");

        QuickTimeSignal.getMovie(QuickTimeSignal.this).setTimeScale(oldTimescale);

        System.out.println("Create audiostream phase.");
        long startReadStream = System.currentTimeMillis();

        // The stream over the previous segment is closed before it is replaced.
        if (audioInputStream != null) audioInputStream.close();
        byte[] bytes = sound.getSoundData().getBytes();
          
        audioInputStream = AudioSystem.getAudioInputStream
          (new ByteArrayInputStream(bytes));
        // The converter is built once from the first export's format and reused for every later
        // segment.
        if (sampleReader == null) {
          sampleReader =
            AudioStreamFactory.createStream
            (audioInputStream.getFormat(), QuickTimeSignal.getBufferMode(QuickTimeSignal.this));
        }
        System.out.println("Finished audiostream phase: got " + bytes.length +
                           " bytes of data; took " +
                           (System.currentTimeMillis() - startReadStream) +
                           " ms");

        // readSamples measures the remaining data against the end of this range.
        loadedRange = new FrameRange(startTime, endTime - startTime);
        

      }
      catch (Exception e) {
        System.out.println("Exception in loadQTSegment " + e.toString());
        e.printStackTrace();
        return 0;
      }

      // The count includes both ends, so 1 through 5000 returns 5000. Callers test only whether it
      // is zero.
      return 1 + (endTime - startTime);
    }

    public int getNumFramesAvailable() {
      return (int) (getSignalLength() - readIndex);
    }

    public Signal getSignal() { return QuickTimeSignal.this; }

    public boolean isActive() { return active; }

    public void deactivate() { active = false; }

    private void checkActive() {
      if (!active) {
        throw new IllegalStateException
          ("Attempt to use inactive signal reader.");
      }
    }

 // ---------------------------------------------------- QuickTimeSequentialReader

    private boolean active;
    /**
     * This is the frame position the next read starts from, and it is compared with loadedRange to
     * decide when to export.
     */
    private long readIndex;
    private FrameRange loadedRange;
    /**
     * This stream holds the bytes of the latest export and is replaced on each load.
     */
    private AudioInputStream audioInputStream;
    private AudioStream sampleReader;
    /**
     * This is the staging area for the channel-mapped read, with one row per channel of the parent
     * signal.
     */
    private float[][] buffer;

    private SoundDescription soundDescription;
  }

  /**
   * This reader adds random access on top of a sequential reader. Frames before 0 or past the end
   * are zero-filled. A backward move replaces the sequential reader, while a forward move only
   * sets its index.
   */
  private class QuickTimeRandomAccessReader 
    extends SignalBuffer2
    implements RandomAccessReader {

    public QuickTimeRandomAccessReader()
      throws FileNotFoundException, FileIoException,
             UnsupportedAudioFileTypeException {
      super(QuickTimeSignal.this);
      // The sequential reader is created up front. Any exception from it passes to getAccessor,
      // which turns it into UnsupportedSignalAccessTypeException.
      sequentialReader = new QuickTimeSequentialReader();
      readIndex = 0;
      active = true;
    }

    public Signal getSignal() { return QuickTimeSignal.this; }

    public long getReadIndex() {
      checkActive();
      return readIndex;
    }

    private void checkActive() {
      if (!active) {
        throw new IllegalStateException
          ("Attempt to use inactive signal reader.");
      }
    }

    public void setReadIndex(long readFrame) {
      checkActive();
      if (readFrame == readIndex) {
        return;
      }

      // Outside the signal: no sequential reader is needed.
      if (readFrame < 0 || readFrame >= getSignalLength()) {
        // Close input stream.
        if (sequentialReader != null) {
          // Once the reader is dropped here, the next in-range seek or read creates a fresh one.
          sequentialReader.deactivate();
          sequentialReader = null;
        }
      }
      else {
        // Restart the sequential reader when moving backwards or when
        // none is open.
        if (readFrame < readIndex || sequentialReader == null) {
          try {
            // Close input stream.
            if (sequentialReader != null) {
              sequentialReader.deactivate();
              sequentialReader = null;
            }

            // The fresh reader starts from its own initial state and is then pointed at readFrame
            // below.
            sequentialReader = new QuickTimeSequentialReader();
          }
          catch (Exception e) {
            throw new RuntimeException
              ("Couldn't create new sequential audio file reader.");
          }
        }

        sequentialReader.setReadIndex(readFrame);
      }
      // The index is stored even when it lies outside the signal, so readSamples can pad with
      // zeros around it.
      readIndex = readFrame;
    }

    /** 
      Reads <code>numSamples</code> frames starting at the read index.
      Frames outside the signal are filled with zeros. The read index is
      advanced by the number of frames returned.
      @see #readSamples(long, int, float[][], int)
      */
    public FrameRange readSamples
      (int numSamples, float[][] samples, int start)
      throws SignalAccessException {
      checkActive();

      int leftSilenceFrames = 0;
      int audioInputStreamFrames = numSamples;
      int rightSilenceFrames = 0;

      // Compute silence amount before and after the real samples.
      long leadingFrames = 0 - readIndex;
      // Leading silence is the number of frames before 0, clamped to the request. For example,
      // with index -50 and 200 frames it is 50; with index -300 it is 200.
      if (leadingFrames < 0) {
        leadingFrames = 0;
      }
      else if (leadingFrames > numSamples) {
        leadingFrames = numSamples;
      }
      // Trailing silence is the number of frames past the end. For example, with length 1000,
      // index 950 and 200 frames it is 150; with index -50 it comes out negative and becomes 0.
      long trailingFrames = (readIndex + numSamples) - getSignalLength();
      if (trailingFrames < 0) {
        trailingFrames = 0;
      }
      else if (trailingFrames > numSamples) {
        trailingFrames = numSamples;
      }
      // The rest comes from the stream. For example, index 950 and 200 frames read 50 real frames
      // after 0 leading frames and before 150 trailing frames.
      audioInputStreamFrames = (int) (numSamples - (leadingFrames + trailingFrames));

      // Pad leading samples.
      leftSilenceFrames = (int) leadingFrames;
      if (leftSilenceFrames != 0) {
        zeroFill(samples, start, leftSilenceFrames);
        start += leftSilenceFrames;
      }

      // Read audio input stream samples.
      if (audioInputStreamFrames != 0) {
        // If the sequential reader was dropped by an earlier seek or by reaching the end, it is
        // recreated here.
        if (sequentialReader == null) {
          try {
            sequentialReader = 
              new QuickTimeSequentialReader();
          }
          catch (Exception ex) {
            throw new SignalAccessException
              ("Sequential audio file reader creation failed.");
          }
        }

        try {
          sequentialReader.readSamples(audioInputStreamFrames, 
                                            samples, start);
          start += audioInputStreamFrames;
        }
        catch (Exception ex) {
          // Any failure of the sequential read is rethrown as SignalAccessException.
          throw new SignalAccessException("Unexpected thread interrupt.");
        }
      }

      // Pad trailing samples.
      rightSilenceFrames = (int) trailingFrames;
      if (rightSilenceFrames != 0) {
        zeroFill(samples, start, rightSilenceFrames);
        start += rightSilenceFrames;
      }

      // The three parts always add back up to numSamples, so the returned range always covers the
      // full request.
      int framesRead = leftSilenceFrames + audioInputStreamFrames +
        rightSilenceFrames;

      // The range starts at the index as it was before this read advanced it.
      FrameRange range = new FrameRange(readIndex, framesRead);
      readIndex += framesRead;

      // Reaching or passing the end releases the sequential reader, and a later in-range read
      // creates a new one.
      if (readIndex >= getSignalLength()) {
        if (sequentialReader != null) {
          sequentialReader.deactivate();
          sequentialReader = null;
        }
      }

      return range;
    }

    /**
     * This fills frames start through start + numFrames − 1 with zeros in every row of samples.
     */
    private void zeroFill(float[][] samples, int start, int numFrames) {
      int firstFrame = start;
      int lastFrame = start + numFrames - 1;
      for (int i = 0; i != samples.length; ++i) {
        Arrays.fill(samples[i], firstFrame, lastFrame + 1, 0.0f);
      }
    }

    public FrameRange readSamples
      (long readFrame, int numFrames, float[][] samples, int start)
      throws SignalAccessException {
      // This is a seek followed by a read, so the seeking rules apply; for example, a backward
      // frame replaces the sequential reader.
      setReadIndex(readFrame);
      return readSamples(numFrames, samples, start);
    }

    /** 
      Reads <code>numSamples</code> frames of the channels in
      <code>whichChannels</code> starting at the read index.
      Frames outside the signal are filled with zeros. The read index is
      advanced by the number of frames returned.
      @see #readSamples(long, int, int[], float[][], int)
      */
    public FrameRange readSamples
      (int numSamples, int[] whichChannels, float[][] samples, int start)
      throws SignalAccessException {
      // This follows the same padding and index rules as the all-channels read, but row i of
      // samples receives channel whichChannels[i].
      checkActive();

      int leftSilenceFrames = 0;
      int audioInputStreamFrames = numSamples;
      int rightSilenceFrames = 0;

      // Compute silence amount before and after the real samples.
      long leadingFrames = 0 - readIndex;
      if (leadingFrames < 0) {
        leadingFrames = 0;
      }
      else if (leadingFrames > numSamples) {
        leadingFrames = numSamples;
      }
      long trailingFrames = (readIndex + numSamples) - getSignalLength();
      if (trailingFrames < 0) {
        trailingFrames = 0;
      }
      else if (trailingFrames > numSamples) {
        trailingFrames = numSamples;
      }
      audioInputStreamFrames = (int) (numSamples - (leadingFrames + trailingFrames));

      // Pad leading samples.
      leftSilenceFrames = (int) leadingFrames;
      if (leftSilenceFrames != 0) {
        zeroFill(samples, start, leftSilenceFrames);
        start += leftSilenceFrames;
      }

      // Read audio input stream samples.
      if (audioInputStreamFrames != 0) {
        if (sequentialReader == null) {
          try {
            sequentialReader = 
              new QuickTimeSequentialReader();
          }
          catch (Exception ex) {
            throw new SignalAccessException
              ("Sequential audio file reader creation failed.");
          }
        }

        try {
          sequentialReader.readSamples
            (audioInputStreamFrames, whichChannels, samples, start);
          start += audioInputStreamFrames;
        }
        catch (Exception ex) {
          throw new SignalAccessException("Unexpected thread interrupt.");
        }
      }

      // Pad trailing samples.
      rightSilenceFrames = (int) trailingFrames;
      if (rightSilenceFrames != 0) {
        zeroFill(samples, start, rightSilenceFrames);
        start += rightSilenceFrames;
      }

      int framesRead = leftSilenceFrames + audioInputStreamFrames +
        rightSilenceFrames;
      FrameRange range = new FrameRange(readIndex, framesRead);
      readIndex += framesRead;

      if (readIndex >= getSignalLength()) {
        if (sequentialReader != null) {
          sequentialReader.deactivate();
          sequentialReader = null;
        }
      }

      return range;
    }

    public FrameRange readSamples
      (long readFrame, int numFrames, int[] whichChannels,
       float[][] samples, int start)
      throws SignalAccessException {
      setReadIndex(readFrame);
      return readSamples(numFrames, whichChannels, samples, start);
    }

    public boolean isActive() { return active; }

    /**
     * Deactivating also deactivates and drops the sequential reader, so every later seek or read
     * through checkActive throws IllegalStateException.
     */
    public void deactivate() {
      if (sequentialReader != null) {
        sequentialReader.deactivate();
        sequentialReader = null;
      }
      active = false;
    }

    // -------------------------------- instance variables

    /** Reader used to implement sequential reads. */
    private QuickTimeSequentialReader sequentialReader;

    /** Current read index. */
    private long readIndex;

    /** Indicates if this reader is currently active. */
    private boolean active;
  }

  // -------------------------------- class methods

  static int getSegmentFrames() { return segmentFrames; }

  /**
   * These static accessors take the signal explicitly, and the inner readers call them with
   * QuickTimeSignal.this.
   */
  static Track getTrack(QuickTimeSignal signal) { return signal.track; }
  static Movie getMovie(QuickTimeSignal signal) { return signal.movie; }
  static MovieExporter getExporter(QuickTimeSignal signal) { 
    return signal.exporter; 
  }
  static int getBufferMode(QuickTimeSignal signal) { 
    return signal.bufferMode; 
  }
}

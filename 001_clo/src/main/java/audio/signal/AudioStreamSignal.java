/*
 * Wraps a Java Sound AudioInputStream as a signal block with one "Output" port and no inputs. The
 * constructor builds a signal buffer with two axes: a time axis that spans the stream's frame
 * length at its frame rate, and an amplitude axis that spans the format's sample range. emit
 * registers that buffer and sets it on the port. streamAudio then takes a writer from the port's
 * signal and copies the stream into it chunk by chunk. At the end it closes the stream and
 * deactivates the writer, so one block can stream its audio only once. reset clears the port and
 * the progress counter, but it does not touch the stream.
 */
package audio.signal;

import clo.brp.media.AudioStream;
import clo.brp.media.AudioStreamFactory;
import clo.brp.thread.TaskMonitor;
import audio.util.TextFormat;
import audio.util.TimeUnits;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;

public class AudioStreamSignal extends SignalBlock {
  private SignalBuffer2 signal;
  private SignalOutput output;

  private long frameCount;

  /** Audio stream read by this signal source. */
  private AudioInputStream audioStream;

  /** Number of frames already written. */
  private long framesWritten;

  /** AudioStream buffer mode. */
  private int bufferMode;

  /**
    Constructs an AudioStreamSignal.
    @param bufferMode not used; the buffer mode keeps its default value.
    */
  public AudioStreamSignal(String blockName, AudioInputStream audioStream,
                           int bufferMode) {
    super(blockName, new String[0], new String[]{ "Output" });
    this.audioStream = audioStream;
    // The frame count must be read before the axes are built, because createTimeAxis uses it as
    // the axis length.
    this.frameCount = audioStream.getFrameLength();
    Axis2 timeAxis = createTimeAxis();
    Axis2 ampAxis = createAmplitudeAxis();
    // The arguments run in the same order as in QuickTimeSignal.createDescriptor: name, channel
    // count, alternatives, length in frames, time axis, space axes, amplitude axis.
    signal = new SignalBuffer2("", 1, new int[0], frameCount,
                               timeAxis, new Axis[0],
                               ampAxis);
    signal.setName("Video Audio Signal");
    output = (SignalOutput) getPort("Output");
  }

  public void streamAudio(TaskMonitor monitor) {
    SignalWriter writer = 
      (SignalWriter) output.getSignal().getAccessor(SignalWriter.class);

    // Each chunk holds a tenth of a second of frames, with a floor of 100. For example, 44100 Hz
    // gives 4410, 8000 Hz gives 800, and 500 Hz gives 50, which is raised to 100.
    int chunkFrameCount = (int)
      Math.round(0.1 * audioStream.getFormat().getFrameRate());
    if (chunkFrameCount < 100) chunkFrameCount = 100;

    AudioStream audioInputStream =
      AudioStreamFactory.createStream(audioStream.getFormat(), bufferMode);

    // There is one row per channel of the converter, and the same array is reused for every chunk.
    float[][] chunk = new float[audioInputStream.getNumChannels()][chunkFrameCount];

    // The loop ends only when this count reaches exactly zero.
    long framesLeft = audioStream.getFrameLength();
    try {
      while (framesLeft != 0) {
        // An interruption here or from writeSamples leaves the loop through the empty catch below,
        // and the finally block still runs.
        monitor.checkInterrupted();

        // The last chunk may be shorter. For example, 10000 frames in 4410-frame chunks are read
        // as 4410, 4410 and then 1180.
        int numFrames = (int) Math.min(framesLeft, chunkFrameCount);

        audioInputStream.readSamples(audioStream, numFrames, chunk,
                                     0);

        writer.writeSamples(numFrames, chunk, 0);

        framesLeft -= numFrames;
        framesWritten = framesWritten + numFrames;
      }
    }
    catch (InterruptedException e) { }
    catch (IOException e) {
      System.err.println("AudioStreamReader " +
                         TextFormat.quote(getName()) + " " +
                         "failed while reading its audio stream.");
      e.printStackTrace();
    }
    finally {
      // Runs after normal completion, interruption or an I/O error, so the audio stream is always
      // closed and the output writer is always deactivated.
      try {
        audioStream.close();
      }
      catch (IOException e) {
        System.err.println("AudioStreamReader " +
                           TextFormat.quote(getName()) + " " +
                           "failed to close its audio stream.");
        e.printStackTrace();
      }
      try {
        writer.deactivate();
      }
      catch (InterruptedException e) {
        System.err.println("AudioStreamReader " + 
                           TextFormat.quote(getName()) + " " +
                           "interrupted while deactivating its output writer.");
        e.printStackTrace();
      }
    }
  }

  public void emit() {
    int sddCode = SignalRegistry.register(signal);
    output.setSignal(signal, sddCode);
  }

  public void reset() {
    output.clear();
    framesWritten = 0;
  }

  public void flush() { }

  private Axis2 createTimeAxis() {
    Axis2 ax = new Axis2("Time");
    ax.setUnits(TimeUnits.SECONDS);
    ax.setLength(frameCount);
    // The spacing is the number of seconds per frame, for example 1/44100 at 44.1 kHz.
    ax.setSpacing(1.0 / audioStream.getFormat().getFrameRate());
    ax.setOrigin(0.0);
    return ax;
  }

  private Axis2 createAmplitudeAxis() {
    Axis2 ax = new Axis2("Amplitude");
    ax.setMinValue(AudioFiles.getMinSampleValue(audioStream.getFormat()));
    ax.setMaxValue(AudioFiles.getMaxSampleValue(audioStream.getFormat()));
    return ax;
  }
}

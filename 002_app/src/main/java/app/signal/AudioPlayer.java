/*
 * Plays one input signal on a JavaSound output line as 16-bit big-endian stereo, forward or in
 * reverse, and publishes progress to registered TaskListeners. onInitialize sets defaults from the
 * signal, and the start index, length, rate and direction may be changed only in state 2. onStart
 * then positions a forward or reverse reader and obtains a SourceDataLine. schedule runs the loop
 * that reads blocks, maps channels, scales and clips samples into bytes and writes them until the
 * length is reached or input runs out. A RepeatingTask reports progress from its own thread,
 * sharing the player's lock with the conversion step.
 */
package app.signal;

import app.error.ErrorReporter;
import app.event.TaskDispatcher;
import app.event.TaskEventState;
import app.event.TaskListener;
import clo.brp.exception.TaskNotInitializedException;
import app.raven.Application;
import app.thread.Checkpoint;
import app.util.BaseTask;
import app.util.PeriodicTimer;
import app.util.PropertyManager;
import app.util.RepeatingTask;
import app.util.TextFormat;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer extends ThreadedSignal {

    /**
     * Read once when the class loads, default 10.0, and passed to the RepeatingTask of each player
     * created afterwards.
     */
    private static final String displayUpdateRateKey = Application.getPrefKey("playback.displayUpdateRate");
    private static double displayUpdateRate = PropertyManager.getDouble(displayUpdateRateKey, 10.0);

    private ProcessorInput input;
    private double frameRate;
    private double playbackRate;
    private SignalReader3 inputReader;
    private long playbackStartIndex;
    private long playbackLength;
    /**
     * Frames to play, set in onStart from playbackLength and shortened there when the reader
     * already sits past the start; -1 means play until the input returns no frames.
     */
    private long remainingSamples;
    /**
     * Frames read and converted per loop pass; outputBuffer holds exactly this many stereo frames.
     */
    private int bufferFrames;
    private int bitDepth;
    private double bufferSeconds;
    private float channelBuffers[][];
    private double gain;
    /**
     * Linear map from the signal's axis range to the output sample range, recomputed by
     * updateScaling at the start of each schedule run.
     */
    private float scale;
    private float offset;
    private byte outputBuffer[];
    /**
     * Counts of output samples clamped at the low and high limit; reset at the start of each
     * schedule run.
     */
    private long lowClipCount;
    private long highClipCount;
    private TaskDispatcher listeners;
    private BaseTask progressReporter;
    private PeriodicTimer periodicTimer;
    private AudioFormat format;
    private SourceDataLine line;
    private boolean forward = true;             // playback direction, forward by default
    private ReverseReader reverseReader;        // reader used for reverse playback
    private int channelMap[];                   // maps each stereo output channel to an input channel
	
    /**
     * Registers a single input named Input and no outputs, then looks that input up. The repeating
     * task is only built here; schedule starts it, and finishing or aborting stops it.
     */
    public AudioPlayer(String uniqueName) {
		super(uniqueName, new String[] {"Input"}, new String[0]);
		input = (ProcessorInput) findFilter("Input");
		bitDepth = 16;                                        // 16-bit output is all that is supported
		gain = 1.0;
		bufferSeconds = 3.0;
		listeners = new TaskDispatcher();
		periodicTimer = new RepeatingTask(displayUpdateRate,
			new Runnable() {
			    public void run() {
				    // A tick that comes as playback ends, once the position cannot be read, reports
				    // nothing: the state changes under this lock.
				    synchronized (AudioPlayer.this) {
					    // Matches getPlaybackPosition, which reportProgress calls and which throws
					    // in states 0 to 2.
					    if (getState() > 2)
						    reportProgress(5, 1, "playback progressed");
				    }
			    }
	            }
		);
    }

    /**
     * Valid from state 2 on, because frameRate is assigned in onInitialize.
     */
    public double getFrameRate() {
		int state = getState();
		if (state == 0 || state == 1) {
		    throw new IllegalStateException("Input frame rate can be gotten only after processor has been"
				+ " initialized. Processor is currently in the " + SignalStates.stateName(state) + " state.");
		}
		return frameRate;
    }
	
    public void setPlaybackStartIndex(long index) {
		int state = getState();
		if (state != 2) {
		     throw new IllegalStateException("Playback start index can be set only when processor"
				+" is in the initialized state. Processor is currently in the "
				+ SignalStates.stateName(state) + " state.");
		}
		playbackStartIndex = index;
    }

    public long getPlaybackStartIndex() {
		return playbackStartIndex;
    }

    public void setPlaybackLength(long length) {
		int state = getState();
		if (state != 2) {
		    throw new IllegalStateException("Playback length can be set only when processor is in the initialized"
				+ " state. Processor is currently in the " + SignalStates.stateName(state) + " state.");
		}
		playbackLength = length;
    }

    public void setPlaybackRate(double rate) {
		int state = getState();
		if (state != 2) {
		    throw new IllegalStateException("Playback rate can be set only when processor is in the initialized state."
					+ " Processor is currently in the "
					+ SignalStates.stateName(state) + " state.");
		}
		// the rate is capped at 65535
		playbackRate = Math.min(rate , (double) (1 << 16) -1);
    }

    public double getPlaybackRate() {
		int state = getState();
		if (state == 0 || state == 1) {
		    throw new IllegalStateException("Playback rate can be gotten only after processor has been"
				+ " initialized. Processor is currently in the " + SignalStates.stateName(state) + " state.");
		}
		return playbackRate;
    }
	
    /**
     * Maps the signal axis onto the 16-bit range times gain. Example: axis -1..1 with gain 1 gives
     * scale 65535/2 = 32767.5 and offset -32768 + 32767.5 = -0.5, so -1 maps to -32768 and 1 to
     * 32767. A NaN bound uses the samples unscaled, and with no signal the previous values stay.
     */
    private synchronized void updateScaling() {
		Signal signal = input.getSignal();
		if (signal != null) {
		    SignalAxis axis = signal.getSampleAxis();
		    double axisMin = axis.getLowerBound();
		    double axisMax = axis.getUpperBound();
		    if (!Double.isNaN(axisMin) && !Double.isNaN(axisMax)) {
				double outputMin = minSampleValue();
				double outputMax = maxSampleValue();
				scale = (float) (gain * (outputMax - outputMin) / (axisMax - axisMin));
				offset = (float) (outputMin - scale * axisMin);
		    } else {
				scale = 1.0f;
				offset = 0.0f;
		    }
		}
    }

    /**
     * With bitDepth fixed at 16, the two bounds are -32768 and 32767.
     */
    private float minSampleValue() {
		return -(1 << (bitDepth - 1));
    }

    private float maxSampleValue() {
		return (1 << (bitDepth - 1)) - 1;
    }

    /**
     * Takes rate, channel count, sample array size and length from the input signal. It resets
     * start index to 0, length to the whole signal and rate to the signal's frame rate, replacing
     * anything set before. Output is always stereo: mono sends channel 0 to both sides, and with
     * more than two channels only the first two are heard.
     */
    public void onInitialize() {
		Signal signal = input.getSignal();
		int channelCount = signal.getNumChannels();
		int sampleArraySize = signal.getSampleArraySize();
		frameRate = signal.getFrameRate();
		long signalLength = signal.getSignalLength();
	
		// channel mapping from the input channels to stereo
		channelMap = new int[2];

		channelMap[0] = 0;  // the first channel always goes to left
	
		if (channelCount == 1) {           // Mono
			channelMap[1] = 0;
		} else {                           // two or more channels
			channelMap[1] = 1;
		}
	
		// next, we need to buffer a chunk of input
		bufferFrames = BlockSizes.getShortFrameCount(signal);
		outputBuffer = new byte[bufferFrames * getBytesPerFrame()];
		// Each channel buffer is sized for bufferFrames frames of sampleArraySize values each.
		channelBuffers = new float[channelCount][bufferFrames * sampleArraySize];
		playbackStartIndex = 0;
		playbackLength = signalLength;
		playbackRate = frameRate;
    }

    /**
     * 2 channels times 16 bits / 8 gives 4 bytes per frame.
     */
    private int getBytesPerFrame() {
		// N.B. Always use a stereo format
		return 2 * bitDepth / 8;
    }

    /**
     * Needs the line from onStart. Example: start 10000 with 2500 frames played gives 12500
     * forward and 7500 in reverse.
     */
    public long getPlaybackPosition() {
		int state = getState();
		if (state == 0 || state == 1 || state == 2) {
		    throw new IllegalStateException("Playback position can be gotten only after processor has been"
				+ " prepared. Processor is currently in the " + SignalStates.stateName(state) + " state.");
		}
        
		if( forward ){
			return playbackStartIndex + line.getFramePosition();
		}else{
			// subtract because we went from high to low index
			return playbackStartIndex - line.getFramePosition();
		}
    }
    
    /**
     * Example: 88200 frames at 44100 Hz is 2.0 seconds; -1 stays -1.0 to mean an unknown length.
     */
    private double getRemainingSeconds() {
		return remainingSamples == -1 ? -1.0 : remainingSamples / frameRate;
    }
	
	// positions the input reader and gets the output line
	public void onStart() {
	    // Starts from the full length; the branches below shorten it, never below 0, when the
	    // reader is already past the start in the playback direction.
	    remainingSamples = playbackLength;
	
		// set the reader for the playback direction
		if( forward ){
			inputReader = (SignalReader3) input.getSignal().getAccessor(SignalReader3.class);
			reverseReader = null;
			long readIndex = inputReader.getReadIndex();
			// Example: start 1000, length 5000. A reader at 400 is advanced 600 frames and all
			// 5000 remain; a reader at 1300 stays put and remainingSamples becomes 4700.
			if (readIndex < playbackStartIndex) {
			    // Skip from the first sample to the start index
			    inputReader.incrementReadIndex(playbackStartIndex - readIndex);
			} else if (readIndex > playbackStartIndex && playbackLength != -1) {
			    // Adjust the playback length by the difference
			    remainingSamples = Math.max(playbackLength - (readIndex - playbackStartIndex), 0);
			}
		}else{
			inputReader = null;
			reverseReader = new ReverseReader(input.getSignal());
			long readIndex = reverseReader.getReadIndex();
			// Mirror image for reverse: a reader above the start is moved down to it, and one
			// below it shortens the length by the gap.
			if (readIndex > playbackStartIndex) {
			    // Move back from the current index to the start index
			    reverseReader.decrementReadIndex(readIndex - playbackStartIndex);
			} else if (readIndex < playbackStartIndex && playbackLength != -1) {
			    // Adjust the playback length by the difference
			    remainingSamples = Math.max(playbackLength - (playbackStartIndex - readIndex), 0);
			}
		}
		
		// Each failure becomes TaskNotInitializedException; an unavailable line or an unplayable
		// format also shows an error dialog.
		try {
			// Signed big-endian stereo at the playback rate; no resampling happens, so a rate
			// other than frameRate plays the samples faster or slower.
			format = new AudioFormat((float) playbackRate, bitDepth, 2, true, true);
			// bufferSeconds of output, e.g. 3 s at 44100 Hz times 4 bytes is 529200 bytes;
			// schedule opens the line with the same size.
			int bufferSize = (int) Math.round(bufferSeconds * playbackRate * getBytesPerFrame());
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, bufferSize);
			line = (SourceDataLine) AudioSystem.getLine(info);
		} catch (LineUnavailableException ex) {
		    System.err.println("The audio output device is currently unavailable. It may be allocated to another application.");
		    ErrorReporter.showErrorDialog("The audio output device is currently unavailable. \nIt may be allocated to another application.\n\n", ex.getMessage());
		    throw new TaskNotInitializedException("Task Could Not InitializeBecause of Line Unavailable Exception");
		} catch (IllegalArgumentException exception) {
		    //these are cases in which the audio output device cannot play the desired file format
		    ErrorReporter.showErrorDialog("An error occurred opening the output audio device.\n\n", exception.getMessage());
		    throw new TaskNotInitializedException("Task Could Not InitializeBecause of Line Unavailable Exception");
		} catch (Exception exception) {
		    System.err.println("Audio Player Caught Exception");
		    System.err.println(exception.getMessage());
		    throw new TaskNotInitializedException("Task Could Not InitializeBecause of Line Unavailable Exception");
		}
    }
	
	/**
	 * Runs on the player's thread. It recomputes scaling, creates the progress task and starts the
	 * timer before opening the line, then loops until remainingSamples frames are written or the
	 * reader returns 0 frames. Each pass checks the monitor, reads up to bufferFrames frames,
	 * converts them under the player's lock and writes them. An InterruptedException aborts
	 * quietly, any other exception aborts with a dialog, and the active reader is deactivated in
	 * every case.
	 */
	public void schedule(Checkpoint monitor) {
	    try {
			updateScaling();
			int bytesPerFrame = getBytesPerFrame();
			// Must exist before the first reportProgress call below, which uses it.
			progressReporter = new BaseTask("Audio Playback", null, getRemainingSeconds(),
							createTimingInfo(1), listeners);
			reportProgress(0, 1, "playback started");
			periodicTimer.start();
        	line.open(format, (int) Math.round(bufferSeconds * playbackRate * bytesPerFrame));
			line.start();
			long sampleCount = 0;
			lowClipCount = 0;
			highClipCount = 0; 
			while (true) {
			    monitor.check();
			    // Exact equality is enough because readFrames is clamped so sampleCount never
			    // passes remainingSamples; a length of 0 ends playback before any read.
			    if (remainingSamples != -1 && sampleCount == remainingSamples) {
					finishPlayback();
					break;
			    }
			    int readFrames = bufferFrames;
			    if (remainingSamples != -1) {
					// Example: 10000 remaining with bufferFrames 4096 gives passes of 4096, 4096
					// and 1808.
					readFrames = (int) Math.min(readFrames, remainingSamples - sampleCount);
			    }
			    int framesRead;
			    int channelNumber = 0;
			    if( forward ){
					framesRead = inputReader.readSamples(readFrames, channelBuffers, channelNumber);
				}else{
					framesRead = reverseReader.readSamples(readFrames, channelBuffers, channelNumber);
				}
	
			    if (framesRead == 0) {
					finishPlayback();
					break;
			    }
	
			    synchronized (this) {
				// We inline the scaling code for performance
				// reasons:
				int outIndex = 0;
				int iChannelBuffer = 0;
	
				// Write the output buffer from the samples read:
				float minSampleValue = minSampleValue();
				float maxSampleValue = maxSampleValue();
				for (int i = 0; i != framesRead; ++i) {
				    for (int j = 0; j != 2; ++j) {
						iChannelBuffer = channelMap[j];
						float value;
						if (iChannelBuffer == -1){      // if this channel is unmapped
							// we squelch silent
							value = 0.0f;
						} else {
							// Example: sample 0.5 with scale 32767.5 and offset -0.5 gives
							// 16383.25.
							value = scale * channelBuffers[iChannelBuffer][i] + offset;
						}

						// limit the value to the min and max sample values
						if (value < minSampleValue) {
						    value = minSampleValue;
						    ++lowClipCount;
						} else if (value > maxSampleValue) {
						    value = maxSampleValue;
						    ++highClipCount;
						}
						
						// The clamp keeps value inside the short range, so the cast only drops the
						// fraction, toward zero: 16383.25 becomes 16383.
						int ival = (short) value;
						outputBuffer[outIndex++] = (byte) (ival >> 8);   // high byte first (big-endian)
						outputBuffer[outIndex++] = (byte) ival;
				    }
				}
	    	    }
			    line.write(outputBuffer, 0, framesRead * bytesPerFrame);           // this blocks until all written
			    sampleCount += framesRead;
			}
		} catch (InterruptedException exception) {
		    abortPlayback();
		} catch (Exception exception) {
		    abortPlayback();
		    System.err.println("AudioPlayer exception: " + exception.getMessage());
		    exception.printStackTrace();
		    ErrorReporter.showErrorDialog("Playback error", exception.getMessage());
	        } finally {
		    try {
				// Deactivates whichever reader onStart chose for the direction.
				if( forward ){
			    	inputReader.deactivate();
				}else{
			    	reverseReader.deactivate();
				}
		    } catch (InterruptedException exception) {
	            System.err.println("AudioPlayer " + TextFormat.quote(getName())
	                    + " interrupted while deactivating its input reader.");
	            exception.printStackTrace();
	        }
		}
	}
	
    /**
     * On Windows, draining comes after an optional short wait; on other systems it comes first and
     * unconditionally.
     */
    private void finishPlayback() {
		if (Application.isWindows()) {
		    finishWithDelay();
		} else {
		    finishImmediately();
		}
    }

    /**
     * A playback under one second, e.g. 22050 frames at 44100 Hz, waits 500 ms first, and an
     * interrupt during that sleep is ignored. The line is drained and stopped only while running,
     * then closed, and the timer stops before the completion report.
     */
    private void finishWithDelay() {
		// If duration is short, sleep before closing:
		if (remainingSamples / playbackRate < 1.0) {
		    try {
				Thread.sleep(500);
		    } catch (InterruptedException exception) {}
		}
		
		if (line.isRunning()) {
		    line.drain();
		    line.stop();
		}
		
		if (line.isOpen()) {
	        line.close();
		}
		
		periodicTimer.stop();
		reportProgress(6, 5, "playback completed");
		
	}
	
	/**
	 * drain blocks until the written frames have played, so the completion report reads the final
	 * position.
	 */
	private void finishImmediately() {
	
		// wait until all written frames have been played
		line.drain();
		
		if (line.isRunning()) {
		    line.stop();
		}
		if (line.isOpen()) {
		    line.close();
		}
		periodicTimer.stop();
		reportProgress(6, 5, "playback completed");
    }

    /**
     * Does not drain, so frames still in the line's buffer are not played; the timer is stopped
     * first so no tick reports during shutdown.
     */
    private void abortPlayback() {
		periodicTimer.stop();
		if (line.isRunning()) {
		    line.stop();
		}
		if (line.isOpen()) {
		    line.close();
		}
		reportProgress(3, 3, "playback interrupted");
    }
    
    /**
     * The line is already closed by finishPlayback or abortPlayback at the end of schedule.
     */
    public void onStop() {
    }
	
    /**
     * Adds to the dispatcher that each schedule run passes to its BaseTask.
     */
    public void addListener(TaskListener listener) {
		listeners.addListener(listener);
    }

    /**
     * Elapsed signal time is the frame distance from the start over frameRate, and timeScale
     * converts it to playback time. Example: 44100 frames played, frameRate 44100, rate 88200 and
     * 4 s remaining give 1.0 s of signal, 0.5 s elapsed and 4*0.5 - 0.5 = 1.5 s still to play.
     */
    private TaskEventState createTimingInfo(int state) {
		double elapsedTime = Math.abs(getPlaybackPosition() - getPlaybackStartIndex()) / getFrameRate();
		double timeScale = getFrameRate() / getPlaybackRate();
		double elapsedPlaybackTime = elapsedTime * timeScale;
		double remainingPlaybackTime = getRemainingSeconds() * timeScale - elapsedPlaybackTime;
		return new TaskEventState(state, elapsedTime, elapsedPlaybackTime, remainingPlaybackTime);
    }

    /**
     * Refreshes the timing state, then publishes the position in seconds of signal time; e.g.
     * frame 132300 at 44100 Hz gives 3.0.
     */
    private void reportProgress(int status, int state, String statusMessage) {
		progressReporter.setStatusEvent(createTimingInfo(state));
		// current playback position in seconds
		Double percent = new Double(getPlaybackPosition() / getFrameRate());
		progressReporter.publishStatusData(status, statusMessage, percent);
    }
	
	/**
	 * Allowed only in state 2, so onStart, which picks the reader, sees the new direction;
	 * schedule and getPlaybackPosition read the same flag afterwards.
	 */
	public void setForward( boolean forward ){
		int state = getState();
		if (state != 2) {
		    throw new IllegalStateException("Direction can only be set when a processor is initialized and not after it has been prepared. Processor is currently in the "
				+ SignalStates.stateName(state) + " state.");
		}
	
		this.forward = forward;
	}
}

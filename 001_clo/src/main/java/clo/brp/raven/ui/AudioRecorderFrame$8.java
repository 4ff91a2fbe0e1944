/*
 * Wraps an audio file writer as a recorder for a recording frame. The constructor checks the
 * configuration, works out the output sample rate and length limit, and creates either an AIFF or
 * a WAVE writer. Callers connect a signal with addInput, register status listeners with
 * addListener, and then call start, which installs this object as the writer's model listener;
 * stop halts the writer. Task events raised by the writer pass through an internal EventQueue to
 * the registered listeners, and attribute reads and writes are handed to the frame's
 * attributeDelegate.
 */
package clo.brp.raven.ui;

import clo.brp.error.ErrorLog;
import clo.brp.event.EventQueue;
import clo.brp.event.ModelListener;
import clo.brp.event.TaskEvent;
import clo.brp.event.TaskEventListener;
import clo.brp.event.TaskStatus;
import clo.brp.exception.AudioFormatException;
import clo.brp.exception.DemoException;
import app.raven.Application;
import audio.signal.AudioFileWriter;
import audio.signal.Signal;
import audio.util.Attributes;
import audio.util.DemoSaveGuard;
import audio.util.PreferenceUtil;

import java.util.Calendar;

class AudioRecorderFrame$8 implements ModelListener
{
	private final String startMessage;
	private final String stopMessage;
	protected final String completeMessage;
	private double level;
	private AudioFileWriter writer;
	private EventQueue queue;
	private final AudioRecorderFrame frame;

	public void writeAttributes(Attributes attributes)
	{
		attributes.setName(this.frame.getName());
		this.frame.attributeDelegate.writeAttributes(attributes);
	}

	public void readAttributes(Attributes attributes)
	{
		this.frame.attributeDelegate.readAttributes(attributes);
	}

	public void writeAttributes(Attributes attributes, int mode)
	{
	}

	public AudioRecorderFrame$8(AudioRecorderFrame recorderFrame,
			AudioRecorderConfiguration config)
	{
		this.startMessage = "Recording started.";
		this.stopMessage = "Recording stopped.";
		this.completeMessage = "Recording completed.";
		boolean overwrite = false;
		double multiplier = 1.0D;
		int i = 1;

		frame = recorderFrame;
		int destination = config.destination;

		// Only destinations 1 and 2 are accepted. Destination 1 also turns on the per-file length
		// limit below.
		if ((destination != 1) && (destination != 2))
		{
			throw new IllegalArgumentException(
					"Recording destination must be file or file sequence.");
		}

		if (config.rateSettings != null)
		{
			multiplier = config.rateSettings.rateMultiplier;
		}

		if (config.decimation != null)
		{
			i = (int) config.decimation.factor;
		}

		int fileType = config.fileSettings.fileType;
		// The effective rate is the source rate times the multiplier, divided by the truncated
		// decimation factor. For example, a 48000 Hz source with multiplier 1.0 and factor 4 gives
		// 12000. Missing rate or decimation settings leave the multiplier at 1.0 and the divisor
		// at 1.
		double rate = config.source.getSampleRate() * multiplier / i;
		int sampleSize = config.fileSettings.sampleSize;
		long fileLength = config.fileSettings.fileLength;
		// Destination 1 caps each file at fileLength; any other destination passes -1 as
		// maxLength.
		long maxLength = config.destination == 1 ? fileLength : -1L;

		overwrite = PreferenceUtil.getBoolean(
				Application
						.prefixKey("ui.audioRecorder.overwriteExistingFiles"),
				false);

		if (fileType == 0)
		{
			try
			{
				writer = AudioFileWriter.create(
						"AiffFileWriter", config.output.directory,
						config.output.fileName, overwrite, maxLength,
						(int) fileLength, rate, sampleSize);
			}
			catch (AudioFormatException ex)
			{
				ErrorLog.logError("Bad audio format in "
						+ "AudioRecorderFrame.FileWriter.");
				throw new IllegalArgumentException(
						"Bad audio format for recording.", ex);
			}
		}
		else
			try
			{
				// The WAVE writer gets no directory, a file name taken from the frame, and the
				// rate rounded to a whole number, so 22050.4 becomes 22050.
				writer = AudioFileWriter.create(
						"WaveFileWriter", null,
						AudioRecorderFrame.getFileName(recorderFrame), overwrite,
						maxLength, (int) fileLength,
						(int) Math.round(rate), sampleSize);
			}
			catch (AudioFormatException ex)
			{
				ErrorLog.logError("Bad audio format in "
						+ "AudioRecorderFrame.FileWriter.");
				throw new IllegalArgumentException(
						"Bad audio format for recording.", ex);
			}
		writer.setStartTime((Calendar) null);
		// The time scale is the inverse of the multiplier, so a multiplier of 2.0 gives a scale of
		// 0.5.
		writer.setTimeScale(1.0D / multiplier);

		// forwards every task event of the writer to this recorder's listeners
		writer.addTaskListener(new TaskEventListener()
		{
			public void taskStarted(TaskEvent event)
			{
				// The queue field is read when the callback runs, so it has to be assigned before
				// the writer first reports; the constructor assigns it last.
				queue.dispatch(event);
			}

			public void taskStopped(TaskEvent event)
			{
				queue.dispatch(event);
			}

			public void taskCompleted(TaskEvent event)
			{
				queue.dispatch(event);
			}

			public void taskFailed(TaskEvent event)
			{
				queue.dispatch(event);
			}
		});
		if (config.levelSettings != null)
		{
			this.level = config.levelSettings.level;
		}

		this.queue = new EventQueue();
	}

	public void addInput(Signal signal)
	{
		// Connects to the writer's input named Input. Call this before start.
		this.writer.getInput("Input").connect(signal);
	}

	public void start() throws DemoException
	{
		// The model listener is set here and not in the constructor, so this object receives model
		// callbacks only once recording has started.
		this.writer.setModelListener(this);
		// level stays 0.0 when the configuration has no level settings.
		DemoSaveGuard.saveSoundTrimmed(this.writer, this.level);
	}

	public void stop()
	{
		this.writer.stop();
	}

	public void addListener(TaskStatus listener)
	{
		this.queue.addListener(listener);
	}
}

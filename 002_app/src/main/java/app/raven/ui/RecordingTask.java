/*
 * Builds an export chain that writes recorded input to sound files and relays the chain's task
 * events. The constructor checks the destination, derives the effective sample rate, and picks the
 * writer type from the sequence start index. Callers connect a signal with writeInput, then call
 * start, which registers this object as task observer so memory allocations reach the frame's task
 * monitor. stop asks the writer to end. Writer events are passed on to listeners added through
 * addListener.
 */
package app.raven.ui;

import java.util.Calendar;

import app.error.ErrorReporter;
import app.event.TaskAdapter;
import app.event.TaskDispatcher;
import app.event.TaskEvent;
import app.event.TaskListener;
import app.event.TaskObserver;
import clo.brp.exception.AudioFormatException;
import clo.brp.exception.DemoException;
import app.raven.Application;
import app.signal.ExportChain;
import app.signal.Signal;
import app.util.DemoRestrictions;
import app.util.MemoryAllocation;
import app.util.PropertyManager;

/**
 * RecordingTask
 * Writes recorded data to sound file(s) while recording is running.
 *
 */
class RecordingTask implements TaskObserver {
    /** Message displayed when recording starts. */
    private final String startMessage;

    /** Message displayed when recording stops. */
    private final String stopMessage;

    /** Message displayed when recording has completed. */
    protected final String completionMessage;

    /**
     * Copied from the timing setting when present, otherwise 0, and passed to saveTrimmedSound in
     * start.
     */
    private double rateScale;

    /** Writes out to the destination sound file(s). */
    private ExportChain writer;

   /** The task listeners. */
    private TaskDispatcher listeners;
    
    /** Corresponding frame. */
    private final AudioRecorderFrame frame;


    public void taskStarted(MemoryAllocation alloc) {
        // The frame name is prefixed so the monitor's entries identify which recorder made the
        // allocation.
        alloc.prefixName(frame.getName());
        frame.taskMonitor.taskStarted(alloc);
    }


    public void taskFinished(MemoryAllocation alloc) {
        frame.taskMonitor.taskFinished(alloc);
    }


    public void taskProgress(MemoryAllocation alloc, int amountDone) {
        //do nothing
    }


    /**
     * Constructor.
     * @param frame the frame that records
     * @param config the recording configuration
     *
     */
    public RecordingTask(AudioRecorderFrame frame, 
                        AudioRecorderConfiguration config) {
        this.frame = frame;
        
        this.startMessage = "Recording started.";
        this.stopMessage = "Recording stopped.";
        this.completionMessage = "Recording completed.";
        
        // Only destinations 1 and 2 are accepted; any other value throws before a writer is
        // created.
        if (config.destination != 1 
                && config.destination != 2) {
            throw new IllegalArgumentException("Recording destination must " +
                                               "be file or file sequence.");
        }

        double factor = 1;
        if (config.rateCorrection != null) {
            factor *= config.rateCorrection.rateMultiplier;
        }
        int ratio = 1;
        if (config.downsampleSettings != null) {
            // The cast truncates, so a value of 2.9 gives a ratio of 2.
            ratio = (int) config.downsampleSettings.value;
        }
        // sequenceSettings and plugin must be non-null, because unlike the other settings they are
        // read without a null check.
        int startIndex = config.sequenceSettings.startIndex;
        // Example: a 48000 device rate, a multiplier of 1.0 and a ratio of 2 give 24000.
        double rate = config.plugin.getSampleRate() * factor / ratio; 
        int count = config.sequenceSettings.endIndex; 
        long length = config.sequenceSettings.timestamp;  
        // Destination 1 passes the length as the end time; destination 2 passes -1.
        long endTime = config.destination 
                        == 1
                                ? length : -1; 
        boolean overwriteExistingFile = PropertyManager.getBoolean(
                Application.getPrefKey("ui.audioRecorder.overwriteExistingFiles"), 
                false);

        // Start index 0 selects the AIFF writer, which takes the format bounds and the fractional
        // rate. Any other index selects the WAVE writer, which takes the frame's wave parameter
        // and a rounded rate, so 22050.4 becomes 22050.
        if(startIndex == 0) {
            try {
                writer = ExportChain.createWriter("AiffFileWriter",
                    config.audioFormat.start, config.audioFormat.end,
                    overwriteExistingFile, endTime, 
                    (int) length, rate, count);
            } catch (AudioFormatException e) {
                ErrorReporter.showError("Bad audio format in AudioRecorderFrame.FileWriter.");
                // The format failure is reported and then rethrown, so construction fails and no
                // writer is kept.
                throw new IllegalArgumentException("Bad audio format.", e);
            }
        } else {
            try {
                writer = ExportChain.createWriter("WaveFileWriter",
                    null, AudioRecorderFrame.getWaveParameter(frame),
                    overwriteExistingFile, endTime,
                    (int) length, (int) Math.round(rate), count);
            } catch (AudioFormatException e) {
                ErrorReporter.showError("Bad audio format in AudioRecorderFrame.FileWriter.");
                throw new IllegalArgumentException("Bad audio format.", e);
            }
        }
        writer.setStartTime((Calendar) null);
        // The inverse of the rate multiplier; a multiplier of 2 gives a time scale of 0.5.
        writer.setTimeScale(1 / factor);

        // Forwards start, success, progress and finish events unchanged to this task's own
        // dispatcher.
        writer.addTaskListener(new TaskAdapter() {
            private final RecordingTask task;
	        {
	            this.task = RecordingTask.this;
	        }
	        public void onStart(TaskEvent evt) {
                getListeners(task).dispatch(evt);
            }
	        public void onSuccess(TaskEvent evt) {
                getListeners(task).dispatch(evt);
            }
	        public void onProgress(TaskEvent evt){
                getListeners(task).dispatch(evt);
            }
	        public void onFinish(TaskEvent evt){
                getListeners(task).dispatch(evt);
            }

        });
        if (config.timing != null) {
            rateScale = config.timing.value;
        }
        listeners = new TaskDispatcher();
    }


    /**
     * Writes the given input to the sound file(s).
     *
     * @param signal The input to write to the sound file(s).
     */
    public void writeInput(Signal signal) {
        // The signal is attached to the chain's filter named "Input".
        writer.findFilter("Input").connect(signal);
    }


    /**
     * Starts recording.
     */
    public void start()
            throws DemoException {
        // The observer is set before saving begins, so allocation callbacks reach the frame's
        // monitor from the start.
        writer.setTaskObserver(this);
        DemoRestrictions.saveTrimmedSound(writer, rateScale);
    }


    /**
     * Stops recording.
     */
    public void stop() {
        // Only requests the stop; the writer's finish event reports when it has ended.
        writer.requestStop();
    }

    /**
     * Adds a task listener to receive notification about
     * various task events.
     * @param listener a task listener to be notified about
     * various task events
     */
    public void addListener(TaskListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Accessor used by the anonymous adapter above to reach the dispatcher.
     */
    static TaskDispatcher getListeners(RecordingTask task) {
        return task.listeners;
    }

}

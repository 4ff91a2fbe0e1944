package app.raven.ui;

import app.raven.config.plugin.AudioInputDevice;
import app.signal.Signal;
import app.signal.SignalBuffer;
import app.signal.SignalProcessor;

/**
 * Runs the processor of an input device into a buffer that keeps the last seconds of input. It
 * is recording from the moment the processor captures until it stops.
 */
class Recorder {
    private boolean recording;
    private final ListenerGroup listeners = new ListenerGroup(this, (AccessToken) null);
    private final SignalProcessor processor;
    private final SignalBuffer buffer;

    Recorder(String name, AudioInputDevice device, double seconds) {
        processor = device.createProcessor();
        processor.addStateListener(new PlaybackStateListener(this, (AccessToken) null));
        processor.addStateListener(new StateLoggingListener(this, (AccessToken) null));
        processor.initialize();
        Signal input = processor.lookupTable("Output").getOutput();
        buffer = new SignalBuffer(name, input, (int) Math.round(seconds * input.getFrameRate()));
        buffer.setCircular(true);
        buffer.findFilter("Input").connect(input);
        buffer.initialize();
    }

    /** The last seconds of input. */
    Signal getSignal() {
        return buffer;
    }

    void start() {
        buffer.prepare();
        processor.prepare();
        buffer.startThreads();
        processor.startThreads();
    }

    void stop() {
        processor.requestStop();
    }

    void addListener(RecordingObserver observer) {
        listeners.addListener(observer);
    }

    static void setRecording(Recorder recorder, boolean recording) {
        recorder.recording = recording;
    }

    static ListenerGroup getListeners(Recorder recorder) {
        return recorder.listeners;
    }
}

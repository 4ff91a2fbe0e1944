package app.raven.ui;

/**
 * 
 * RecordingObserver
 * 
 * Observer of audio recording.
 * 
 */ 
public interface RecordingObserver {

    /**
     * Callbacks for the start and the end of a recording.
     */
    void onStart();

    void onStop();
}

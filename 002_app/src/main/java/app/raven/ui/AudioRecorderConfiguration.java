package app.raven.ui;

import app.config.Configuration;
import app.raven.config.plugin.AudioInputDevice;

import java.io.Serializable;

/**
 * 
 * AudioRecorderConfiguration
 * 
 * Java Bean that contains configuration for audio recording.
 * 
 */
public class AudioRecorderConfiguration
        implements Configuration {

    /** Correction of sample rate. */
    public RateCorrection rateCorrection;

    /** Downsampling settings. */
    public ScalarValueState downsampleSettings;

    /** File settings. */
    public ViewSettings fileSettings;

    /** Audio format settings of the recorded file. */
    public DateRange audioFormat;

    /** Timing value. */
    public DoubleValue timing;

    public String label;

    /** Audio input device plugin. */
    public AudioInputDevice plugin;
    
    /** Serializable state, shared rather than copied. */
    public Serializable state;

    /** Sequence settings: start index, count and length. */
    public ViewDataState sequenceSettings;

    /** Destination of recorded data. */
    public int destination;
    
    /**
     * Carried by reference in the copy constructor.
     */
    public Object tag;
    
    /** Empty constructor initialized with default values. */
    public AudioRecorderConfiguration() {
    }

    /**
     * Copy constructor.
     * 
     * @param config The configuration to copy.
     */
    public AudioRecorderConfiguration(AudioRecorderConfiguration config) {
        // Destination is copied by value; plugin and tag are shared, so both configurations point
        // at the same objects.
        destination = config.destination;
        plugin = config.plugin;
        tag = config.tag;
        label = config.label;

        // Each nested settings object present is copied through its own copy constructor, so
        // changing the copy leaves the source untouched; a null stays null.
        if (config.rateCorrection != null) {
            rateCorrection = new RateCorrection(config.rateCorrection);
        }
        if (config.downsampleSettings != null) {
            downsampleSettings = new ScalarValueState(config.downsampleSettings);
        }
        if (config.fileSettings != null) {
            fileSettings = new ViewSettings(config.fileSettings);
        }
        if (config.sequenceSettings != null) {
            sequenceSettings = new ViewDataState(config.sequenceSettings);
        }
        if (config.audioFormat != null) {
            audioFormat = new DateRange(config.audioFormat);
        }
        if (config.timing != null) {
            timing = new DoubleValue(config.timing);
        }
        // Shared rather than copied, as the field's note says.
        state = config.state;
    }
}

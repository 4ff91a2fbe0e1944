package app.raven.config.plugin;

import java.io.Serializable;

/**
 * An instance of this class contains the state of a BasicAudioInputDeviceConfigurationUi.
 * This class does not use collections and simply has {@code public} data
 * members so that it can be serialized easily.
 */
class State implements Serializable
{
    static final long serialVersionUID = -5449250597172191208L;

    /**
     * Indices are positions in sorted item lists, so they mean the same thing only for the same
     * format set.
     */
    public int frameRateComboBoxIndex;
    public int[] selectedChannelNums;
    public int sampleFormatComboBoxIndex;
    public int audioFormatComboBoxIndex;
    public boolean formatSetComplete;

    private State() {}
}

package app.raven.ui;

import java.io.Serializable;
import java.util.Map;

/**
 * Workspace state of an audio recorder frame.
 */
public class AudioRecorderFrame$WorkspaceState 
    extends SignalFrame$WorkspaceState {
    
    
    /**
     * Fixed so that serialized forms stay readable after changes to this class.
     */
    static final long serialVersionUID = -2998998527789902179L;

    /** State of recorder dialog. */
    protected Serializable mRecorderDialogState;

    /** Restores no frame; always returns null. */
    @Override
    public SignalFrame restoreFrame(Map mapDeserial, Map mapBuilt) {
        // Callers must handle the null result.
        return null;
    }
}

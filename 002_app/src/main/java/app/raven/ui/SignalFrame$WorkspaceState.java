package app.raven.ui;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * What the workspace keeps of a sound window: where its sound comes from and the window's state.
 */
public class SignalFrame$WorkspaceState implements Serializable {
    static final long serialVersionUID = 1L;

    protected String mName;
    protected File[] mFiles;
    protected int mChannel;
    protected SignalFrame$State2 mState;

    /** For subclasses whose windows are not restored. */
    protected SignalFrame$WorkspaceState() {
    }

    SignalFrame$WorkspaceState(String name, File[] files, int channel, SignalFrame$State2 state) {
        mName = name;
        mFiles = files;
        mChannel = channel;
        mState = state;
    }

    /**
     * Opens the sound again in a window with the saved state. The window's views go into the
     * first map and the window into the second, by their saved numbers. Returns null when the
     * sound can no longer be read.
     */
    public SignalFrame restoreFrame(Map mapDeserial, Map mapBuilt) {
        try {
            SignalFrame frame = SignalFrame.open(mName, mFiles, mChannel);
            frame.applyState(mState, mapDeserial);
            mapBuilt.put(new Long(mState.serialNumber), frame);
            return frame;
        } catch (Exception e) {
            System.out.println("Could not restore " + mName + ": " + e.getMessage());
            return null;
        }
    }
}

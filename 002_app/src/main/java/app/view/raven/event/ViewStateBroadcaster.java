/*
 * Fans each view state out to every registered ViewStateListener: each fire method loops over the
 * set once and calls the matching listener method with its arguments unchanged. reset sends false
 * or null to a fixed group of states in a fixed order. Besides the listener set, the broadcaster
 * keeps no state, so a listener added later learns a state only at the next fire call.
 */
package app.view.raven.event;

import clo.brp.ui.ColorScheme;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The {@code ViewStateBroadcaster} is a group of {@code ViewStateListener}s that allows
 * broadcasting a particular view state to all the listeners with a single method call.
 * 
 * @see app.view.raven.event.ViewStateListener
 */
public class ViewStateBroadcaster
{
    /**
     * Raw HashSet of ViewStateListener; the casts in each fire method hold because addListener is
     * the only way in, and the iteration order among listeners is unspecified.
     */
    private Set listeners;
    
    /**
     * Creates a {@code ViewStateBroadcaster} with no listeners.
     */
    public ViewStateBroadcaster()
    {
        listeners = new HashSet();
    }
    
    /**
     * Adds the specified {@code ViewStateListener} to the broadcast group.
     * 
     * @param listener the {@code ViewStateListener} that will be added
     */
    public void addListener(ViewStateListener listener)
    {
        // Set semantics apply: a listener already present, by equals, is not added again, so it
        // receives each broadcast once.
        listeners.add(listener);
    }
    
    /**
     * Removes the specified {@code ViewStateListener} from the broadcast group.
     * 
     * @param listener the {@code ViewStateListener} that will be removed
     */
    public void removeListener(ViewStateListener listener)
    {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }
    
    public void fireOpenStateChanged(boolean broadcast)
    {
        // Every fire method follows this pattern: one pass over the set, one call per listener. If
        // a listener throws, the loop stops and later listeners miss that state.
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).openStateChanged(broadcast);
        }
    }
    
    /**
     * reset calls this first of all, with false.
     */
    public void fireSaveStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).saveStateChanged(broadcast);
        }
    }
    
    /**
     * reset calls this right after fireSaveStateChanged.
     */
    public void fireSaveAsStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).saveAsStateChanged(broadcast);
        }
    }
    
    /**
     * Not part of reset; listeners keep their print state until this is called again.
     */
    public void firePrintStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).printStateChanged(broadcast);
        }
    }
    
    /**
     * closeStateChanged receives the flag as given; reset does not send it, so a closed state
     * stays until a caller fires it.
     */
    public void fireCloseStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).closeStateChanged(broadcast);
        }
    }
    
    public void fireExportStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).exportStateChanged(broadcast);
        }
    }
    
    /**
     * This is the third call in reset, after save and save as.
     */
    public void firePageSetupStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).pageSetupStateChanged(broadcast);
        }
    }
    
    /**
     * The caption is not checked; every listener sees the same String reference.
     */
    public void fireUndoStateChanged(boolean broadcast, String caption)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).undoStateChanged(broadcast, caption);
        }
    }
    
    /**
     * Mirrors fireUndoStateChanged with the redo caption; reset calls it straight after undo, and
     * both get null.
     */
    public void fireRedoStateChanged(boolean broadcast, String caption)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).redoStateChanged(broadcast, caption);
        }
    }
    
    /**
     * fireCutStateChanged, with copy, paste, delete and select all after it, covers the edit
     * states that reset clears as a run.
     */
    public void fireCutStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).cutStateChanged(broadcast);
        }
    }
    
    public void fireCopyStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).copyStateChanged(broadcast);
        }
    }
    
    public void firePasteStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).pasteStateChanged(broadcast);
        }
    }
    
    public void fireDeleteStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).deleteStateChanged(broadcast);
        }
    }
    
    public void fireSelectAllStateChanged(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).selectAllStateChanged(broadcast);
        }
    }
    
    /**
     * The set prefix is dropped here: this calls setSelected on each listener, and fireEditable
     * through fireReversed call their matching set methods in the same way.
     */
    public void fireSelected(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSelected(broadcast);
        }
    }
    
    /**
     * Each listener's setEditable gets the flag; for example, after reset every listener has
     * received false here.
     */
    public void fireEditable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setEditable(broadcast);
        }
    }
    
    public void fireResizable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setResizable(broadcast);
        }
    }
    
    public void fireRotatable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setRotatable(broadcast);
        }
    }
    
    /**
     * Forwards to setAnimated; whether the flag starts or stops anything is left to each listener.
     */
    public void fireAnimated(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setAnimated(broadcast);
        }
    }
    
    public void fireSmooth(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSmooth(broadcast);
        }
    }
    
    public void fireInverted(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setInverted(broadcast);
        }
    }
    
    /**
     * Called only directly; for example, fireReversed(true) makes every listener's setReversed
     * receive true.
     */
    public void fireReversed(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setReversed(broadcast);
        }
    }
    
    /**
     * Enables or disables the brightness controls; the value itself travels separately through
     * fireBrightnessControls.
     */
    public void fireBrightnessControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setBrightnessControlsEnabled(broadcast);
        }
    }
    
    /**
     * Calls updateBrightnessControls, not a set method; for example, fireBrightnessControls(true,
     * 0.5) hands 0.5 to every listener unchanged.
     */
    public void fireBrightnessControls(boolean broadcast, double brightness)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).updateBrightnessControls(broadcast, brightness);
        }
    }
    
    /**
     * Sends the flag only; the contrast value is sent by fireContrastControls.
     */
    public void fireContrastControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setContrastControlsEnabled(broadcast);
        }
    }
    
    /**
     * Has the same shape as fireBrightnessControls, calling updateContrastControls with the
     * contrast unchanged.
     */
    public void fireContrastControls(boolean broadcast, double contrast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).updateContrastControls(broadcast, contrast);
        }
    }
    
    /**
     * fireRateControlsEnabled, fireStopControlsEnabled and firePlayControlsEnabled each carry only
     * the flag and have no matching value method.
     */
    public void fireRateControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setRateControlsEnabled(broadcast);
        }
    }
    
    public void fireStopControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setStopControlsEnabled(broadcast);
        }
    }
    
    public void firePlayControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setPlayControlsEnabled(broadcast);
        }
    }
    
    /**
     * fireColorSchemeControlsEnabled sends only the flag, which reset clears;
     * fireColorSchemeControls sends the scheme itself.
     */
    public void fireColorSchemeControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setColorSchemeControlsEnabled(broadcast);
        }
    }
    
    /**
     * Calls updateColorSchemeControls on each listener with the same ColorScheme reference.
     */
    public void fireColorSchemeControls(boolean broadcast, ColorScheme colors)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).updateColorSchemeControls(broadcast, colors);
        }
    }
    
    /**
     * The spectrogram controls likewise split into an enable flag here and a width in
     * fireSpectrogramControls.
     */
    public void fireSpectrogramControlsEnabled(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSpectrogramControlsEnabled(broadcast);
        }
    }
    
    /**
     * The width goes to updateSpectrogramControls as it is; no range check happens here.
     */
    public void fireSpectrogramControls(boolean broadcast, int width)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).updateSpectrogramControls(broadcast, width);
        }
    }
    
    /**
     * Unlike the other boolean states, the axes controls carry a second flag, and both flags are
     * forwarded.
     */
    public void fireAxesControls(boolean broadcast, boolean enable)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).updateAxesControls(broadcast, enable);
        }
    }
    
    /**
     * Ends in setDebug on each listener.
     */
    public void fireDebug(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setDebug(broadcast);
        }
    }
    
    /**
     * Broadcasts <code>false</code> for a fixed subset of the states of each listener in
     * this group, and <code>null</code> for the undo and the redo caption.
     */
    public void reset()
    {
        // Calls run in this order, and each state reaches every listener before the next state is
        // sent. Some states are not broadcast and keep whatever values the listeners hold: open,
        // print, close, export, reversed, brightness, contrast, rate, stop, play, colour scheme,
        // spectrogram and debug.
        fireSaveStateChanged(false);
        // reset makes 22 fire calls, so each listener receives 22 callbacks; with three listeners
        // that is 66 calls in all.
        fireSaveAsStateChanged(false);
        firePageSetupStateChanged(false);
        // The undo and redo captions are sent as null, so every listener's undoStateChanged and
        // redoStateChanged must accept a null string.
        fireUndoStateChanged(false, null);
        fireRedoStateChanged(false, null);
        fireCutStateChanged(false);
        fireCopyStateChanged(false);
        firePasteStateChanged(false);
        fireDeleteStateChanged(false);
        fireSelectAllStateChanged(false);
        fireSelected(false);
        fireEditable(false);
        fireResizable(false);
        fireRotatable(false);
        fireAnimated(false);
        fireSmooth(false);
        fireInverted(false);
        // Only the enable flags of the brightness, contrast, spectrogram and colour scheme
        // controls are sent; their values are not.
        fireBrightnessControlsEnabled(false);
        fireContrastControlsEnabled(false);
        fireSpectrogramControlsEnabled(false);
        fireColorSchemeControlsEnabled(false);
        // Both axes flags are sent as false.
        fireAxesControls(false, false);
    }
}

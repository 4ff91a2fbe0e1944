/*
 * Gives an empty body for every ViewStateListener method, so a subclass overrides only the states
 * it reacts to and ViewStateBroadcaster can call the rest with no effect.
 */
package app.view.raven.event;

import clo.brp.ui.ColorScheme;

public class ViewStateAdapter implements ViewStateListener
{
    /**
     * ViewStateBroadcaster.reset does not call this, so an override keeps its last value after a
     * reset.
     */
    public void openStateChanged(boolean broadcast) { }
    
    public void saveStateChanged(boolean broadcast) { }
    
    public void saveAsStateChanged(boolean broadcast) { }
    
    public void printStateChanged(boolean broadcast) { }
    
    public void closeStateChanged(boolean broadcast) { }
    
    public void exportStateChanged(boolean broadcast) { }
    
    public void pageSetupStateChanged(boolean broadcast) { }
    
    /**
     * Overrides must accept a null caption, because ViewStateBroadcaster.reset sends null here and
     * to redoStateChanged.
     */
    public void undoStateChanged(boolean broadcast, String caption) { }
    
    public void redoStateChanged(boolean broadcast, String caption) { }
    
    public void cutStateChanged(boolean broadcast) { }
    
    public void copyStateChanged(boolean broadcast) { }
    
    public void pasteStateChanged(boolean broadcast) { }
    
    public void deleteStateChanged(boolean broadcast) { }
    
    public void selectAllStateChanged(boolean broadcast) { }
    
    /**
     * Called through ViewStateBroadcaster.fireSelected; reset sends false.
     */
    public void setSelected(boolean broadcast) { }
    
    public void setEditable(boolean broadcast) { }
    
    public void setResizable(boolean broadcast) { }
    
    public void setRotatable(boolean broadcast) { }
    
    public void setAnimated(boolean broadcast) { }
    
    public void setSmooth(boolean broadcast) { }
    
    public void setInverted(boolean broadcast) { }
    
    public void setReversed(boolean broadcast) { }
    
    /**
     * reset sends false to this and to the contrast, spectrogram and colour scheme enable methods,
     * but never calls the update methods that carry their values.
     */
    public void setBrightnessControlsEnabled(boolean broadcast) { }
    
    public void setContrastControlsEnabled(boolean broadcast) { }
    
    /**
     * Brightness and contrast are arbitrary doubles, and the broadcaster checks neither against any
     * range.
     */
    public void updateBrightnessControls(boolean broadcast, double brightness) { }
    
    public void updateContrastControls(boolean broadcast, double contrast) { }
    
    public void setColorSchemeControlsEnabled(boolean broadcast) { }
    
    /**
     * colors arrives exactly as it was passed to fireColorSchemeControls, with no null check on
     * the way.
     */
    public void updateColorSchemeControls(boolean broadcast, ColorScheme colors) { }
    
    public void setSpectrogramControlsEnabled(boolean broadcast) { }
    
    /**
     * The width is forwarded unchecked from fireSpectrogramControls.
     */
    public void updateSpectrogramControls(boolean broadcast, int width) { }
    
    public void setRateControlsEnabled(boolean broadcast) { }
    
    public void setStopControlsEnabled(boolean broadcast) { }
    
    public void setPlayControlsEnabled(boolean broadcast) { }
    
    /**
     * The second flag is separate from broadcast; reset sends false for both.
     */
    public void updateAxesControls(boolean broadcast, boolean enable) { }
    
    /**
     * Only fireDebug calls this; reset leaves it alone.
     */
    public void setDebug(boolean broadcast) { }
}

/*
 * Receives view states from ViewStateBroadcaster, which calls one of these methods per fire call;
 * ViewStateAdapter gives empty bodies for all of them. Most methods take only the broadcast flag,
 * while the undo, redo, brightness, contrast, colour scheme, spectrogram and axes methods carry a
 * second value.
 */
package app.view.raven.event;

import clo.brp.ui.ColorScheme;

public interface ViewStateListener
{
    /**
     * Not reached by ViewStateBroadcaster.reset; it arrives only through fireOpenStateChanged.
     */
    public void openStateChanged(boolean broadcast);
    
    public void saveStateChanged(boolean broadcast);
    
    public void saveAsStateChanged(boolean broadcast);
    
    public void closeStateChanged(boolean broadcast);
    
    public void exportStateChanged(boolean broadcast);
    
    public void printStateChanged(boolean broadcast);
    
    public void pageSetupStateChanged(boolean broadcast);
    
    /**
     * ViewStateBroadcaster.reset passes null for the undo and the redo caption.
     */
    public void undoStateChanged(boolean broadcast, String caption);
    
    public void redoStateChanged(boolean broadcast, String caption);
    
    public void cutStateChanged(boolean broadcast);
    
    public void copyStateChanged(boolean broadcast);
    
    public void pasteStateChanged(boolean broadcast);
    
    public void deleteStateChanged(boolean broadcast);
    
    public void selectAllStateChanged(boolean broadcast);
    
    /**
     * Called by fireSelected, and the other set methods are likewise called by the fire method
     * with the same suffix, such as fireInverted for setInverted.
     */
    public void setSelected(boolean broadcast);
    
    public void setEditable(boolean broadcast);
    
    public void setResizable(boolean broadcast);
    
    public void setRotatable(boolean broadcast);
    
    public void setAnimated(boolean broadcast);
    
    public void setSmooth(boolean broadcast);
    
    public void setInverted(boolean broadcast);
    
    public void setReversed(boolean broadcast);
    
    public void setBrightnessControlsEnabled(boolean broadcast);
    
    public void setContrastControlsEnabled(boolean broadcast);
    
    /**
     * Called by fireBrightnessControls, never by reset.
     */
    public void updateBrightnessControls(boolean broadcast, double brightness);
    
    public void updateContrastControls(boolean broadcast, double contrast);
    
    public void setColorSchemeControlsEnabled(boolean broadcast);
    
    public void updateColorSchemeControls(boolean broadcast, ColorScheme colors);
    
    public void setSpectrogramControlsEnabled(boolean broadcast);
    
    /**
     * lineWidth is the width passed to fireSpectrogramControls.
     */
    public void updateSpectrogramControls(boolean broadcast, int lineWidth);
    
    public void setRateControlsEnabled(boolean broadcast);
    
    public void setStopControlsEnabled(boolean broadcast);
    
    public void setPlayControlsEnabled(boolean broadcast);
    
    /**
     * Receives both flags from fireAxesControls; after reset both are false.
     */
    public void updateAxesControls(boolean broadcast, boolean enable);
    
    public void setDebug(boolean broadcast);
}

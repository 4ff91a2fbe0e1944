package app.view.raven.event;

import clo.brp.ui.ColorScheme;

/**
 * Receives the calls of ViewStateBroadcaster: each fire method there calls the setter of the same
 * name on every registered listener. Listeners are called in HashSet order, and a setter must not
 * add or remove listeners on the broadcaster while it runs.
 */
public interface ViewStateListener
{
    public void setGridVisible(boolean broadcast);
    
    public void setAxisVisible(boolean broadcast);
    
    public void setLabelsVisible(boolean broadcast);
    
    public void setTicksVisible(boolean broadcast);
    
    public void setBordersVisible(boolean broadcast);
    
    public void setFillVisible(boolean broadcast);
    
    public void setLegendVisible(boolean broadcast);
    
    /**
     * ViewStateBroadcaster.reset passes null for the caption and for the tooltip.
     */
    public void setCaption(boolean broadcast, String caption);
    
    public void setTooltip(boolean broadcast, String tooltip);
    
    public void setSelectable(boolean broadcast);
    
    public void setZoomable(boolean broadcast);
    
    public void setDraggable(boolean broadcast);
    
    public void setScrollable(boolean broadcast);
    
    public void setHighlighted(boolean broadcast);
    
    public void setSelected(boolean broadcast);
    
    public void setEditable(boolean broadcast);
    
    public void setResizable(boolean broadcast);
    
    public void setRotatable(boolean broadcast);
    
    public void setAnimated(boolean broadcast);
    
    public void setSmooth(boolean broadcast);
    
    public void setInverted(boolean broadcast);
    
    public void setReversed(boolean broadcast);
    
    public void setMirrored(boolean broadcast);
    
    public void setClipped(boolean broadcast);
    
    public void setOpacity(boolean broadcast, double opacity);
    
    public void setScale(boolean broadcast, double scale);
    
    public void setSnapToGrid(boolean broadcast);
    
    public void setColorScheme(boolean broadcast, ColorScheme colors);
    
    public void setShadowed(boolean broadcast);
    
    public void setLineWidth(boolean broadcast, int lineWidth);
    
    public void setFrozen(boolean broadcast);
    
    public void setLocked(boolean broadcast);
    
    public void setPrinting(boolean broadcast);
    
    public void setSyncing(boolean broadcast, boolean enable);
    
    public void setDebug(boolean broadcast);
}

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
     * A HashSet, so each listener is held once and listeners are called in no defined order.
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
        // Adding a listener already in the group has no effect, so it is still called once per
        // broadcast.
        listeners.add(listener);
    }
    
    /**
     * Removes the specified {@code ViewStateListener} from the broadcast group.
     * 
     * @param listener the {@code ViewStateListener} that will be removed
     */
    public void removeListener(ViewStateListener listener)
    {
        // Removing a listener that is not in the group does nothing.
        listeners.remove(listener);
    }
    
    /**
     * Every fire method follows the same pattern. It calls the setter of the same name on each
     * listener and passes the arguments through unchanged. With no listeners nothing happens. If
     * one listener throws, the loop stops and the remaining listeners miss the update.
     */
    public void fireGridVisible(boolean broadcast)
    {
        // The loop runs over the live set. A listener that adds or removes listeners from inside
        // its setter makes the HashSet iterator throw ConcurrentModificationException.
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setGridVisible(broadcast);
        }
    }
    
    public void fireAxisVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setAxisVisible(broadcast);
        }
    }
    
    public void fireLabelsVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setLabelsVisible(broadcast);
        }
    }
    
    public void fireFillVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setFillVisible(broadcast);
        }
    }
    
    public void fireTicksVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setTicksVisible(broadcast);
        }
    }
    
    public void fireBordersVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setBordersVisible(broadcast);
        }
    }
    
    public void fireLegendVisible(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setLegendVisible(broadcast);
        }
    }
    
    /**
     * The caption is passed on as given, and reset passes null here.
     */
    public void fireCaption(boolean broadcast, String caption)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setCaption(broadcast, caption);
        }
    }
    
    public void fireTooltip(boolean broadcast, String tooltip)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setTooltip(broadcast, tooltip);
        }
    }
    
    public void fireSelectable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSelectable(broadcast);
        }
    }
    
    public void fireZoomable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setZoomable(broadcast);
        }
    }
    
    public void fireDraggable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setDraggable(broadcast);
        }
    }
    
    public void fireScrollable(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setScrollable(broadcast);
        }
    }
    
    public void fireHighlighted(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setHighlighted(broadcast);
        }
    }
    
    public void fireSelected(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSelected(broadcast);
        }
    }
    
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
    
    public void fireReversed(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setReversed(broadcast);
        }
    }
    
    public void fireMirrored(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setMirrored(broadcast);
        }
    }
    
    public void fireScale(boolean broadcast, double scale)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setOpacity(broadcast, scale);
        }
    }
    
    public void fireClipped(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setClipped(broadcast);
        }
    }
    
    public void fireOpacity(boolean broadcast, double opacity)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setScale(broadcast, opacity);
        }
    }
    
    public void fireFrozen(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setFrozen(broadcast);
        }
    }
    
    public void fireLocked(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setLocked(broadcast);
        }
    }
    
    public void firePrinting(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setPrinting(broadcast);
        }
    }
    
    public void fireSnapToGrid(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSnapToGrid(broadcast);
        }
    }
    
    public void fireColorScheme(boolean broadcast, ColorScheme colors)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setColorScheme(broadcast, colors);
        }
    }
    
    public void fireShadowed(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setShadowed(broadcast);
        }
    }
    
    public void fireLineWidth(boolean broadcast, int width)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setLineWidth(broadcast, width);
        }
    }
    
    /**
     * Unlike the other boolean states, syncing carries a second flag, and both flags are
     * forwarded.
     */
    public void fireSyncing(boolean broadcast, boolean enable)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setSyncing(broadcast, enable);
        }
    }
    
    public void fireDebug(boolean broadcast)
    {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ViewStateListener)iter.next()).setDebug(broadcast);
        }
    }
    
    /**
     * Broadcasts <code>false</code> for a fixed subset of the states of each listener in
     * this group, and <code>null</code> for the caption and the tooltip.
     */
    public void reset()
    {
        // Calls run in this order, and each state reaches every listener before the next state is
        // sent. Some states are not broadcast and keep whatever values the listeners hold: grid,
        // fill, ticks, borders, reversed, opacity, scale, frozen, locked, printing, colour scheme,
        // line width and debug.
        fireAxisVisible(false);
        fireLabelsVisible(false);
        fireLegendVisible(false);
        // Caption and tooltip are sent as null, so every listener's setCaption and setTooltip must
        // accept a null string.
        fireCaption(false, null);
        fireTooltip(false, null);
        fireSelectable(false);
        fireZoomable(false);
        fireDraggable(false);
        fireScrollable(false);
        fireHighlighted(false);
        fireSelected(false);
        fireEditable(false);
        fireResizable(false);
        fireRotatable(false);
        fireAnimated(false);
        fireSmooth(false);
        fireInverted(false);
        fireMirrored(false);
        fireClipped(false);
        fireShadowed(false);
        fireSnapToGrid(false);
        // Both syncing flags are sent as false.
        fireSyncing(false, false);
    }
}

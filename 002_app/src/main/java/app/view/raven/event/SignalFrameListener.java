/*
 * Receives SignalFrame events; SignalFrameNotifier calls these methods for event IDs 0 to 4, in
 * the order declared here.
 */
package app.view.raven.event;

import java.util.EventListener;

public interface SignalFrameListener extends EventListener
{
    public void onFrameOpened(SignalFrameEvent event);
    
    public void onFrameClosed(SignalFrameEvent event);
    
    public void onFrameActivated(SignalFrameEvent event);
    
    public void onFrameDeactivated(SignalFrameEvent event);
    
    public void onFrameResized(SignalFrameEvent event);
}

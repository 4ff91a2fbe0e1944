/*
 * AWT event with a SignalFrame source and a stored index, built once per dispatch by
 * SignalFrameNotifier.
 */
package app.view.raven.event;

import app.raven.ui.SignalFrame;

import java.awt.AWTEvent;

public class SignalFrameEvent extends AWTEvent
{
    private int index;
    
    public SignalFrameEvent(SignalFrame source, int id, int index)
    {
        super(source, id);
        
        this.index = index;
    }
}

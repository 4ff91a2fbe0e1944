/*
 * AWT event whose source is a SignalView and which stores up to two indexes; getView casts the
 * source back.
 */
package app.view.raven.event;

import app.raven.ui.SignalView;

import java.awt.AWTEvent;

public class SignalViewEvent extends AWTEvent
{
    private int firstIndex;
    private int secondIndex;
    
    public SignalViewEvent(SignalView source, int id)
    {
        // Both indexes default to -1.
        this(source, id, -1, -1);
    }
    
    public SignalViewEvent(SignalView source, int id, int firstIndex)
    {
        // secondIndex is not assigned here and keeps the int default.
        super(source, id);
        
        this.firstIndex = firstIndex;
    }
    
    public SignalViewEvent(SignalView source, int id, int firstIndex, int secondIndex)
    {
        super(source, id);
        
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }
    
    public SignalView getView()
    {
        return (SignalView)getSource();
    }
}

/*
 * Keeps a set of change listeners for one source object and notifies each of them with a single
 * shared ChangeEvent that names that source. Because a HashSet holds the listeners, adding the
 * same listener twice registers it once, and the notification order is not defined.
 */
package app.event;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeSupport extends SourceHolder implements ChangeSource
{
  private Set changeListeners = new HashSet(); // <ChangeListener>
  
  public ChangeSupport(Object source)
    { super(source);
    }
  
  public void addChangeListener(ChangeListener listener)
    { changeListeners.add(listener);
    }
  
  public void removeChangeListener(ChangeListener listener)
    { changeListeners.remove(listener);
    }
  
  public void fireStateChanged()
    { ChangeEvent e = new ChangeEvent(getSource());
    
      // Listeners must not add or remove listeners while they are being notified, because the set
      // is iterated directly.
      for (Iterator l = changeListeners.iterator(); l.hasNext(); )
	  { ChangeListener listener = (ChangeListener) l.next();
	    listener.stateChanged(e);
	  }
    }
  
  /**
   * The copy shares the source and the listener objects but has its own set, so a later addition
   * to one copy does not affect the other.
   */
  public Object clone()
    { ChangeSupport copy = new ChangeSupport(getSource());
    
      for (Iterator l = changeListeners.iterator(); l.hasNext(); )
        copy.addChangeListener((ChangeListener) l.next());

      return copy;
    }
}

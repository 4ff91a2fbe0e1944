/*
 * Delivers (index, value) state changes only to the listeners whose filters accept them. Each
 * listener maps to one entry that holds a list of filters, and a change passes if any one filter
 * accepts it. A filter with null indices or null values accepts any index or any value.
 * Registering an equal filter again for the same listener is ignored, with equality judged as
 * sets. fireStateChanged wraps the pair in a one-element filter and tests it against every entry.
 */
package app.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StateChangeBroadcaster implements SelectiveStateListener
{
  private Object source;
  private Map listeners; // <StateChangeListener, ListenerEntry>

  public StateChangeBroadcaster(Object source)
    { super();
      this.source = source;
      this.listeners = new HashMap();
    }
    
  /**
   * Null arrays produce a filter that accepts every index and every value.
   */
  public void addListener(StateChangeListener listener)
    { addListenerForRanges(listener, null, null);
    }

  /**
   * Indices and values are checked independently: indices {1,2} with values {5} accept (1,5) and
   * (2,5). Order and repeats do not matter for duplicate detection, so {2,1} counts the same as
   * {1,2}.
   */
  public void addListenerForRanges(StateChangeListener listener, int[] indices, int[] values)
    { ListenerEntry entry = (ListenerEntry) listeners.get(listener);
      
      if (entry == null)
        { entry = new ListenerEntry(listener);
          listeners.put(listener, entry);
        }
        
      // The filter copies both arrays, so later changes to the caller's arrays do not affect
      // registration.
      StateFilter filter = new StateFilter(this, indices, values);
      
      if (!containsEqualKey(entry.filters, filter))
        entry.filters.add(filter);
    }
  
  protected boolean containsEqualKey(List list, StateFilter filter)
    { for (Iterator f = list.iterator(); f.hasNext(); )
        { StateFilter item = (StateFilter) f.next();
          
          if (item.equals(filter))
            return true;
        }
      return false;
    }
 
  /**
   * For a listener registered with indices {1,2} and null values, firing (2,7) reaches it and
   * firing (3,7) does not.
   */
  public void fireStateChanged(int index, int value)
    { StateFilter filter = new StateFilter(this, new int[] { index }, new int[] { value });
      
      for (Iterator e = listeners.values().iterator(); e.hasNext(); )
        { ListenerEntry entry = (ListenerEntry) e.next();
        
          // Several matching filters in one entry still produce one call, because matchesAnyKey
          // stops at the first match.
          if (matchesAnyKey(entry.filters, filter))
            { StateChangeEvent event = new StateChangeEvent(source, index, value);
              entry.target.stateChanged(event);
            }
        }
    }
  
  protected boolean matchesAnyKey(List filters, StateFilter filter)
    { for (Iterator f = filters.iterator(); f.hasNext(); )
        { StateFilter test = (StateFilter) f.next();
        
          if (test.matches(filter))
            return true;
        }
      return false;
    }
    
  /**
   * Equal as sets, ignoring order and repeats. Two nulls are equal, but null and any array, even
   * an empty one, are not.
   */
  static boolean setsEqual(int[] filter, int[] key)
    { return (containsAll(filter, key) && containsAll(key, filter));
    }
  
  static boolean containsAll(int[] filter, int[] key)
    /*
      Test (filter ⊆ key); a null key accepts anything.
    */
    { if (key == null)
        return true;
    
      // A null filter fails against any non-null key, even an empty key.
      if (filter == null)
        return false;
        
      // For every filter element the key is scanned; an empty filter is a subset of any key.
      // Filter {3} with key {1,2} ends the inner loop at f == 2 == key.length and returns false.
      for (int k=0; k!=filter.length; k++)
        { int f;
          
          for (f=0; f!=key.length; f++)
            if (key[f] == filter[k])
              break;
              
          if (f == key.length)
            return false;
        }
      
      return true;
    }
    
  /**
   * One per registered listener; its filter list is never empty once addListenerForRanges has
   * returned.
   */
  private class ListenerEntry
    { protected StateChangeListener target;
      protected List filters; // <StateFilter>, OR'd
      
      ListenerEntry(StateChangeListener target)
        { super();
          this.target = target;
          this.filters = new ArrayList();
        }
    }
}

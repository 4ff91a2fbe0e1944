/*
 * Holds two optional int sets, indices and values, and compares filters in two ways. equals tests
 * set equality and is used to detect duplicates at registration. matches tests whether a fired
 * change falls within this filter. Both arrays are copied on construction.
 */
package app.event;

class StateFilter
{
  protected int[] indices;
  protected int[] values;
  
  protected StateFilter(StateChangeBroadcaster x, int[] indices, int[] values)
  {
    if (indices == null)
         this.indices = null;
    else { this.indices = new int[indices.length];
           System.arraycopy(indices, 0, this.indices, 0, indices.length);
         }
          
    if (values == null)
         this.values = null;
    else { this.values = new int[values.length];
           System.arraycopy(values, 0, this.values, 0, values.length);
         }
  }
  
  public boolean equals(Object x)
  { if (!(x instanceof StateFilter))
      return false;
      
    StateFilter k = (StateFilter) x;
    
    // The argument order does not matter here, because setsEqual checks containment in both
    // directions.
    return (StateChangeBroadcaster.setsEqual(k.indices, this.indices) && StateChangeBroadcaster.setsEqual(k.values, this.values));
  }
  
  /**
   * Here this is the registered filter and x is the fired one: x's index must be in this.indices
   * and its value in this.values, and a null array here accepts anything. Registered {1,2}/{5}
   * matches fired {2}/{5} but not {2}/{6}.
   */
  public boolean matches(Object x)
  { if (!(x instanceof StateFilter))
      return false;
      
    StateFilter k = (StateFilter) x;
    
    return (StateChangeBroadcaster.containsAll(k.indices, this.indices) && StateChangeBroadcaster.containsAll(k.values, this.values));
  }
}

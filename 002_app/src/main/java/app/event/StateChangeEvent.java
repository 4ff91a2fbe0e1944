package app.event;

import java.util.EventObject;

/**
 * A change of state of its source, from one state code to another.
 */
public class StateChangeEvent extends EventObject
{
  private int fromState;
  private int toState;

  public StateChangeEvent(Object source, int fromState, int toState)
    { super(source);
      this.fromState = fromState;
      this.toState = toState;
    }

  public int getFromState()
    { return fromState;
    }

  public int getToState()
    { return toState;
    }

  /**
   * The same as getToState.
   */
  public int getNewState()
    { return toState;
    }
}

/*
 * Routes each TaskEvent to every registered listener and picks the callback from the event's
 * integer type. A HashSet holds the listeners, so a duplicate is registered once and the call
 * order is not defined.
 */
package app.event;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TaskDispatcher {
  private Set listeners = new HashSet();
  
  public void addListener(TaskListener l)
    { listeners.add(l);
    }

  public void dispatch(TaskEvent e)
    { int type = e.getType();

      for (Iterator l = listeners.iterator(); l.hasNext(); )
        { TaskListener listener = (TaskListener) l.next();
        
          // Codes 0 to 3 go to start, success, error and cancel, 5 goes to progress and 6 to
          // finish; any other code, 4 included, reaches no callback.
          if (type == 0)
            listener.onStart(e);

          else if (type == 1)
            listener.onSuccess(e);

          else if (type == 2)
            listener.onError(e);

          else if (type == 3)
            listener.onCancel(e);

          else if (type == 5)
            listener.onProgress(e);

          else if (type == 6)
            listener.onFinish(e);

        }
    }
}

/*
 * Forwards start, finish and progress notices about a MemoryAllocation to every registered
 * TaskObserver. A HashSet holds the observers, so each is kept once and the call order is not
 * defined. Observer methods are called directly, with no event object built.
 */
package app.event;

import app.util.MemoryAllocation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TaskNotifier
  {
    private Object source;
    private Set listeners; // <TaskObserver>
    
    public TaskNotifier(Object source)
      { super();
        this.source = source;
        this.listeners = new HashSet();
      }
    
    public void addListener(TaskObserver l)
      { listeners.add(l);
      }

    public void notifyStarted(MemoryAllocation task)
      { for (Iterator l = listeners.iterator(); l.hasNext(); )
          { ((TaskObserver) l.next()).taskStarted(task);
          }
      }

    public void notifyFinished(MemoryAllocation task)
      { for (Iterator l = listeners.iterator(); l.hasNext(); )
          { ((TaskObserver) l.next()).taskFinished(task);
          }
      }

    /**
     * The progress number is passed on unchanged, and no range is checked here.
     */
    public void notifyProgress(MemoryAllocation task, int progress)
      { for (Iterator l = listeners.iterator(); l.hasNext(); )
          { ((TaskObserver) l.next()).taskProgress(task, progress);
          }
      }  
  }

/*
 * Holds one task notification whose fields are set once: a type code that TaskDispatcher uses to
 * pick a callback, the task, a stage, a message and an optional result. The task also serves as
 * the EventObject source, and toString returns only the message.
 */
package app.event;

import app.util.Task;

import java.util.EventObject;

public class TaskEvent extends EventObject
{
  private int type;
  private Task task;
  private TaskEventState stage;
  private String message;
  private Object result;

  public TaskEvent(int type, Task task, TaskEventState stage, String message, Object result)
    { super(task);
      this.type = type;
      this.task = task;
      this.stage = stage;
      this.message = message;
      this.result = result;
    }

  public int getType()
    { return type;
    }

  public Task getTask()
    { return task;
    }

  public TaskEventState getStage()
    { return stage;
    }

  public String getMessage()
    { return message;
    }

  public Object getResult()
    { return result;
    }

  public String toString()
    { return getMessage();
    }
}

/*
 * Gives every TaskListener callback an empty body, so a subclass overrides only the events it
 * needs.
 */
package app.event;

public class TaskAdapter implements TaskListener
{
  public TaskAdapter()
    { super();
    }

  public void onStart(TaskEvent e)
    {
    }

  public void onSuccess(TaskEvent e)
    {
    }

  public void onError(TaskEvent e)
    {
    }

  public void onCancel(TaskEvent e)
    {
    }

  public void onProgress(TaskEvent e)
    {
    }

  public void onFinish(TaskEvent e)
    {
    }
}

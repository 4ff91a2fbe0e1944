/*
 * Declares one callback for each kind of task event; TaskDispatcher calls them according to the
 * event's type code.
 */
package app.event;

import java.util.EventListener;

public interface TaskListener extends EventListener {
  void onStart(TaskEvent e);
  void onSuccess(TaskEvent e);
  void onError(TaskEvent e);
  void onCancel(TaskEvent e);
  void onProgress(TaskEvent e);
  void onFinish(TaskEvent e);
}

/*
 * Receives start, finish and integer progress notices about a MemoryAllocation, as TaskNotifier
 * sends them.
 */
package app.event;

import app.util.MemoryAllocation;

import java.util.EventListener;

public interface TaskObserver extends EventListener
  {
    void taskStarted(MemoryAllocation task);
    void taskFinished(MemoryAllocation task);
    void taskProgress(MemoryAllocation task, int progress);
  }

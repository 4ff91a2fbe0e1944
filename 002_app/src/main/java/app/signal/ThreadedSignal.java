/*
 * Processor base that, when prepared, creates a ControlledThread in the given group, named after
 * the processor and with itself as the scheduler, then calls the subclass's onStart.
 */
package app.signal;

import app.thread.CheckpointScheduler;
import app.thread.ControlledThread;
import app.thread.ControlledThreadGroup;

public abstract class ThreadedSignal
    extends AbstractProcessor
    implements CheckpointScheduler{
  public ThreadedSignal(String name, String[] inputNames, String[] outputNames){
    // Uses the calling thread's group as the parent.
    this(name, inputNames, outputNames, Thread.currentThread().getThreadGroup());
  }
  
  public ThreadedSignal(String name, String[] inputNames, String[] outputNames, ThreadGroup parent){
    super(name, inputNames, outputNames, parent);
  }
  
  public void onPrepare(ControlledThreadGroup parent){
    new ControlledThread(parent, getName(), this);
    onStart();
  }
  
  public abstract void onStart();
}

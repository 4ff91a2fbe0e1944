package clo.brp.ui;

/**
Interface for controlling the lifecycle of an object.
*/
public interface Lifecycle {
  /**
   * Start the object.
   */
  public void start();
  /**
   * Stop the object.
   */
  public void stop();
  /**
   * Reset the object.
   */
  public void reset();
}//end Lifecycle

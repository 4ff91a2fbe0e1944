package app.util;

/**
 * A task that is executed repeatedly at a set frequency.
 */
public abstract class PeriodicTimer extends ManagedRunnable { 

  ///////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  
  /**
   * Sets the frequency at which the task is executed, in hertz.
   */
  public synchronized void setFrequency(double hz) {
    // Zero and negative frequencies are rejected, leaving the previous value.
    if (hz <= 0) {
      throw new IllegalArgumentException("Frequency must be positive.");
    }
    this.frequency = hz;
  }
  
  /**
   * In hertz; written only through the synchronized setter.
   */
  protected double frequency;

}

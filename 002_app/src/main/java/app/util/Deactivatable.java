package app.util;

/**
 * If a class implements {@linkplain Deactivatable}, it can be deactivated. Deactivation implies
 * that some background process controlled by the object is stopped, but the object may still be
 * queried.
 */
public interface Deactivatable {

  /**
   * Stops the background process controlled by this object.
   */
  public void deactivate() throws InterruptedException;

  /**
   * Has this object not yet been deactivated?
   */
  public boolean isActive();
}

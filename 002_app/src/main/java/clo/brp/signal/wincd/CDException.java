/*
 * Checked exception with a message, thrown by the native CDTrack read calls.
 */
package clo.brp.signal.wincd;

public class CDException extends Exception
{
  public CDException(String message)
  {
    super(message);
  }
}

package app.util;

/**
 * An interface that provides for a description of an object.
 */
public interface Described
{
  /**
   * @return A Described object's description.
   */
  public String getDescription();
}

/*
 * Stores an event source that is fixed at construction, so subclasses can report it through
 * getSource.
 */
package app.event;

public class SourceHolder
{
  private Object source;

  public SourceHolder(Object source)
    { super();
      this.source = source;
    }

  public Object getSource()
    { return source;
    }
}

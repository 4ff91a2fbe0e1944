/*
 * Declares only the registration of ChangeListener callbacks for objects that report state
 * changes.
 */
package app.event;

import javax.swing.event.ChangeListener;

public interface ChangeSource
{
  void addChangeListener(ChangeListener l);
}

package app.raven.printing;

import java.awt.Component;

/**  This interface defines methods which all Component Printers must implement.
 */
public interface ComponentPrinter {
  public void setSpacing(double p);
  public void addComponent(Component c);
  /**
   * Implementations paint every added component stacked top to bottom, then empty the list.
   */
  public void print();
}

/*
 * Describes an adjustable numeric range with a minimum, maximum, count, step, enabled flag,
 * looping flag, history list and current value.
 */
package clo.brp.ui;

import java.util.ArrayList;

public interface ValueRange {
  public double getMinimum();

  public void setMinimum(double minimum);

  public double getMaximum();

  public void setMaximum(double maximum);

  public int getCount();

  public void setCount(int count);

  public double getStep();

  public boolean isEnabled();

  public void setEnabled(boolean enabled);

  public void setBounds(double min, double max, double step, double limit);

  public ArrayList getHistory();

  public void setLooping(boolean looping);

  public double getValue();
}

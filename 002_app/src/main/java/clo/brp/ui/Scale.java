package clo.brp.ui;

/**
 * Maps values to integer positions and back, and formats position labels.
 */
public interface Scale {
  public int mapPosition(double value, double maximum);

  public int valueAt(int position);

  public String formatLabel(int position) throws IllegalArgumentException;
}

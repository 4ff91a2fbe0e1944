package clo.brp.ui;

import java.awt.Color;
import java.io.Serializable;

/**
 * An entry in the sequence of control points that define an
 * interpolated colormap.
 */
public class InterpolatedColorMap$ControlPoint implements Serializable {

  static final long serialVersionUID = 1086567433485824208L;

  protected double mPosition;
  protected Color mColor;

  /**
   * Creates a control point.
   * 
   * @param position The position of the control point in the sequence.
   * Positions must be between 0 and 1.
   * @param color The color of the control point.
   */
  public InterpolatedColorMap$ControlPoint(double position, Color color) {
    // No range check is done here. Positions are validated only when an InterpolatedColorMap is
    // built from them. The color is kept by reference.
    mPosition = position;
    mColor = color;
  }

  /**
   * Returns the position of the control point.
   * 
   * @return The position.
   */
  public double getPosition() {
    return mPosition;
  }

  /**
   * Returns the color of the control point.
   * 
   * @return The color.
   */
  public Color getColor() {
    return mColor;
  }

  /**
   * Sets the position of the control point.
   * 
   * @param position The point's new position.
   */
  public void setPosition(double position) {
    mPosition = position;
  }

  /**
   * Return a newly constructed clone of this object.
   * 
   * @return The clone.
   */
  public Object clone() {
    // Built from red, green, blue and alpha, so the copy keeps the transparency of
    // mColor.
    Color color = new Color(mColor.getRed(), mColor.getGreen(),
                            mColor.getBlue(), mColor.getAlpha());
    return new InterpolatedColorMap$ControlPoint(mPosition, color);
  }

  /*
   * Standard Object methods.
   */

  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof InterpolatedColorMap$ControlPoint) {
      InterpolatedColorMap$ControlPoint point =
          (InterpolatedColorMap$ControlPoint) obj;
      // Positions must match exactly. Color.equals includes alpha, so points differing only in
      // transparency are not equal.
      result =
          ((mPosition == point.getPosition()) && mColor.equals(point.getColor()));
    }
    return result;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(mPosition == 0.0 ? 0.0 : mPosition);
    return 31 * (int) (bits ^ (bits >>> 32)) + mColor.hashCode();
  }

}

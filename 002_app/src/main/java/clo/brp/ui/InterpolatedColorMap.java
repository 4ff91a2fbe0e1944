package clo.brp.ui;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defines functions that map float values to colors by interpolating
 * between a set of fixed control points.
 */
public class InterpolatedColorMap extends ColorMap implements Serializable {

  /**
   * Changing this value makes previously serialized maps unreadable.
   */
  static final long serialVersionUID = -1016722096150821039L;

  /**
   * These values are compared with == in updateBins. Any other value makes updateBins throw
   * IllegalStateException, so a bad type is only rejected when the first bins are built.
   */
  public static int STEP_INTERPOLATION = 0;
  public static int LINEAR_INTERPOLATION = 1;
  public static int SPLINE_INTERPOLATION = 3;

  /**
   * The interpolation used when the application doesn't specify otherwise.
   */
  private static final int DEFAULT_INTERPOLATION = SPLINE_INTERPOLATION;

  /**
   * Creates a grayscale color map.
   * <p>
   * The control point at 0 is white and the control point at 1 is black.
   * Values between 0 and 1 will be interpolated between white and black.
   * <p>
   * There are 200 color bins.
   * 
   * @return The grayscale map.
   */
  public static InterpolatedColorMap createGrayscale() {
    InterpolatedColorMap$ControlPoint[] controlPoints = {
        new InterpolatedColorMap$ControlPoint(0.0, new Color(1.0f, 1.0f, 1.0f)),
        new InterpolatedColorMap$ControlPoint(1.0, new Color(0.0f, 0.0f, 0.0f))};
    InterpolatedColorMap map =
        new InterpolatedColorMap(controlPoints, DEFAULT_INTERPOLATION,
                                 200);
    map.setName("Grayscale");
    return map;
  }

  /**
   * Creates a spline-interpolation color map running from black through
   * purple, red, orange and yellow to white.
   * <p>
   * There are 200 color bins.
   * 
   * @return The map.
   */
  public static InterpolatedColorMap createBmroy() {
    InterpolatedColorMap$ControlPoint[] controlPoints = {
        new InterpolatedColorMap$ControlPoint(0.0, new Color(0, 0, 0)),
        new InterpolatedColorMap$ControlPoint(0.25,
                                              new Color(0.5f, 0.0f, 0.5f)),
        new InterpolatedColorMap$ControlPoint(0.5, new Color(1.0f, 0.0f, 0.0f)),
        new InterpolatedColorMap$ControlPoint(0.625,
                                              new Color(1.0f, 0.5f, 0.0f)),
        new InterpolatedColorMap$ControlPoint(0.875, new Color(1.0f, 1.0f, 0.0f)),
        new InterpolatedColorMap$ControlPoint(1.0, new Color(1.0f, 1.0f, 1.0f))};
    InterpolatedColorMap map =
        new InterpolatedColorMap(controlPoints, DEFAULT_INTERPOLATION,
                                 200);
    map.setName("BMROY");
    return map;
  }

  /**
   * Creates a spline-interpolation color map running from black through
   * blue, cyan, green and yellow to white.
   * <p>
   * There are 200 color bins.
   * 
   * @return The map.
   */
  public static InterpolatedColorMap createBcgy() {
    InterpolatedColorMap$ControlPoint[] controlPoints = {
        new InterpolatedColorMap$ControlPoint(0.0, new Color(0, 0, 0)),
        new InterpolatedColorMap$ControlPoint(0.1875,
                                              new Color(0.0f, 0.0f, 0.5f)),
        new InterpolatedColorMap$ControlPoint(0.5, new Color(0.0f, 0.5f, 0.5f)),
        new InterpolatedColorMap$ControlPoint(0.75, new Color(0.0f, 1.0f, 0.0f)),
        new InterpolatedColorMap$ControlPoint(0.875, new Color(1.0f, 1.0f, 0.0f)),
        new InterpolatedColorMap$ControlPoint(1.0, new Color(1.0f, 1.0f, 1.0f))};
    InterpolatedColorMap map =
        new InterpolatedColorMap(controlPoints, DEFAULT_INTERPOLATION,
                                 200);
    map.setName("BCGY");
    return map;
  }

  /**
   * Control points of the <em>Standard Gamma II</em> map, stored as
   * (position, red, green, blue) groups on a 0-255 scale.  A value of -1
   * marks a component that is filled in by interpolation.
   */
  private static float[] STANDARD_GAMMA_II_DATA = {
      0.000000f, 0.000000f, 0.000000f, 0.000000f, 48.000000f,
      0.000000f, 0.000000f, 255.000000f, 64.000000f,
      81.000000f, 0.000000f, -1.000000f, 79.000000f,
      81.000000f, 0.000000f, -1.000000f, 96.000000f,
      -1.000000f, 0.000000f, 0.000000f, 111.000000f, 255.000000f,
      0.000000f, 0.000000f, 128.000000f, 255.000000f,
      -1.000000f, 0.000000f, 145.000000f, 255.000000f,
      163.000000f, 82.000000f, 160.000000f,
      255.000000f, 163.000000f, 0.000000f, 175.000000f,
      163.000000f, 163.000000f, 0.000000f, 192.000000f,
      255.000000f, 255.000000f, -1.000000f, 255.000000f,
      255.000000f, 255.000000f, 255.000000f};

  static {
    // Missing components (-1) are computed by linearly interpolating
    // between the nearest points that specify that component; afterwards
    // all values are scaled to the range 0..1.

    float[] data = STANDARD_GAMMA_II_DATA;
    // The first and last groups must give every component. Otherwise the search for a neighbour
    // below or above a -1 runs off the array.
    int nn = data.length;
    for (int i = 0; i != nn; ++i) {
      if (data[i] != -1.0f) {
        continue;
      }
      // j is the column inside the group: 1 to 3 for red, green and blue, 0 for the position. h is
      // the start of this group.
      int j = i % 4;
      int h = i - j;
      int k = h - 4;
      // The scan runs forward, so gaps filled earlier in this pass are no longer -1 and can act as
      // the lower neighbour. They lie on the same line, so the result is the same as interpolating
      // from the given points.
      while (data[k + j] == -1.0f) {
        k -= 4;
      }
      int m = h + 4;
      while (data[m + j] == -1.0f) {
        m += 4;
      }
      float p = data[k + j];
      float q = data[m + j];
      // Example: blue at position 64 lies between 48 (blue 255) and 96 (blue 0). That gives a = 16
      // / 48 = 1/3 and blue = 2/3 * 255 = 170.
      float a = (data[h] - data[k]) / (data[m] - data[k]);
      float b = 1.0f - a;
      data[i] = b * p + a * q;
    }
    // Positions are scaled as well as colors, so 0..255 becomes 0..1. The first and last positions
    // come out exactly 0 and 1, as validateControlPoints requires, and the colors suit the float
    // Color constructor.
    for (int i = 0; i != nn; ++i) {
      data[i] /= 255f;
    }
  }

  /**
   * Reads the table after the static initializer has filled and scaled it. The array is shared and
   * mutable, but each call builds new point objects from it.
   */
  private static InterpolatedColorMap$ControlPoint[] createGammaIiPoints() {
    float[] data = STANDARD_GAMMA_II_DATA;
    // Four values per point: 48 values give 12 points.
    int nn = data.length / 4;
    InterpolatedColorMap$ControlPoint[] controlPoints =
        new InterpolatedColorMap$ControlPoint[nn];
    int i = 0;
    for (int j = 0; j != nn; ++j) {
      controlPoints[j] = new InterpolatedColorMap$ControlPoint(data[i], new Color(data[i + 1],
                                                                                  data[i + 2],
                                                                                  data[i + 3]));
      i += 4;
    }
    return controlPoints;
  }

  public static InterpolatedColorMap createStandardGammaII() {
    InterpolatedColorMap$ControlPoint[] controlPoints = createGammaIiPoints();
    InterpolatedColorMap map =
        new InterpolatedColorMap(controlPoints, DEFAULT_INTERPOLATION,
                                 200);
    map.setName("Standard Gamma II");
    return map;
  }

  /**
   * Creates a geometrically reversed copy of another map.
   * 
   * @param map The input map.
   * @return The reversed map.
   */
  public static InterpolatedColorMap reversed(InterpolatedColorMap map) {
    // The copy constructor goes through getControlPoints, which clones every point. So the
    // in-place reverse below leaves the original map untouched.
    InterpolatedColorMap rev = new InterpolatedColorMap(map);
    rev.reverse();
    rev.setName("Reversed " + rev.getName());
    return rev;
  }

  /**
   * Holds the caller's own point objects, since init adds them uncopied. Moving such a point later
   * bypasses validation and leaves the bins stale until updateBins runs.
   */
  protected List mControlPoints;    // of InterpolatedColorMap$ControlPoint
  /**
   * Type of interpolation to use when interpolating between points. The
   * legal values are STEP_INTERPOLATION, LINEAR_INTERPOLATION, and
   * SPLINE_INTERPOLATION
   */
  protected int mInterpolationType;
  protected int mNumColorBins;          // Number of color bins in the colormap
  /**
   * Replaced together by updateBins. Index i of this array and of mPackedBinColors holds the same
   * bin color.
   */
  protected Color[] mBinColors;         // arrays[NumColorBins] of color bins
  protected int[] mPackedBinColors;     // colors in packed int form

  // Parameters used for efficiently converting input data to color arrays
  protected float mBinNumOffset;
  /**
   * bin = scale * value + offset maps [lower, upper) onto [0, mNumColorBins). Example: limits
   * -1..1 with 200 bins give scale 100 and offset 100, so value 0 falls in bin 100.
   */
  protected float mBinNumScale;

  /**
   * Creates a colormap using a sequence of fixed control points.
   * 
   * @param controlPoints An array of control point objects.  The objects
   * must be in ascending position order.  The position of the first entry
   * must be 0, and the position of the last entry must be 1.  Each control
   * point must have a distinct location in the sequence.
   * @param interpolationType The interpolation mode.  The legal values are
   * STEP_INTERPOLATION, LINEAR_INTERPOLATION, and SPLINE_INTERPOLATION.
   * @param numColorBins The number of color bins in the colormap.
   * @exception IllegalArgumentException Thrown if the control points
   * don't satisfy the requirements stated for the first parameter
   * or if numColorBins is less than 1.
   */
  public InterpolatedColorMap(
      InterpolatedColorMap$ControlPoint[] controlPoints, int interpolationType,
      int numColorBins) {
    init(controlPoints, interpolationType, numColorBins);
  }

  private void init(InterpolatedColorMap$ControlPoint[] controlPoints,
                    int interpolationType, int numColorBins) {
    // Both checks run before any field is set, so a rejected argument throws before a control
    // point list exists.
    validateControlPoints(controlPoints);
    validateBinCount(numColorBins);

    // Initialize the list of control points.
    mControlPoints = new ArrayList();
    // Copying into a list keeps later changes to the caller's array from reordering the map. The
    // point objects themselves are still shared.
    for (int i = 0; i != controlPoints.length; ++i) {
      mControlPoints.add(controlPoints[i]);
    }

    mInterpolationType = interpolationType;
    mNumColorBins = numColorBins;
    updateBins();
  }

  /**
   * Creates a colormap as a copy of another colormap.  The clone will have
   * the same interpolation type, number of color bins, and control point
   * values, but may have different beginning and ending interpolation values.
   * 
   * @param cm The colormap to clone.
   */
  public InterpolatedColorMap(InterpolatedColorMap cm) {
    // Limits are not copied. The new map keeps whatever limits ColorMap starts with.
    init(cm.getControlPoints(), cm.getInterpolationType(), cm.getNumColorBins());
  }

  /* Standard Object methods. */

  public boolean equals(Object obj) {
    // Points are compared by exact position and color. Name, brightness and contrast are ignored.
    boolean result = false;
    if (obj instanceof InterpolatedColorMap) {
      InterpolatedColorMap map = (InterpolatedColorMap) obj;
      result =
          (mControlPoints.equals(map.getControlPointList()) &&
          (mLowerLimit == map.getLowerLimit()) &&
          (mUpperLimit == map.getUpperLimit()) &&
          (mInterpolationType == map.getInterpolationType()) &&
          (mNumColorBins == map.getNumColorBins()));
    }
    return result;
  }

  /*
   * ColorMap methods.
   */

  /**
   * Returns a clone of the colormap.  The clone will have the same type, same control
   * points and number of color bins, and the same
   * contrast and brightness controls.
   * 
   * @return The cloned colormap.
   */
  public Object clone() {
    // Brightness and contrast are copied below, but the limits are not passed on.
    InterpolatedColorMap result =
        new InterpolatedColorMap(getControlPoints(), mInterpolationType,
                                 mNumColorBins);
    result.setParameters(getBrightnessOffset(), getBrightnessRange(),
                         getContrastRange(), getBrightness(), getContrast());
    result.setName(mName);
    return result;
  }

  /**
   * Sets the lower and upper limits used to interpolate the color map.
   * The colormap will assign a single color to all values below the lower
   * limit, and a single color to all values above the upper limit.  Values
   * between the limits are suitably interpolated from intermediate
   * values in the colormap color array.  When a data set is being mapped
   * to colors, the limits are typically set to the minimum and maximum data
   * values.
   * 
   * @param lowerLimit Data values less than this will get the lowest color.
   * @param upperLimit Data values greater than this will get the highest color.
   */
  public void setLimits(float lowerLimit, float upperLimit) {
    // Unchanged limits return early, with no checkLimits call, rebuild or change notification.
    if ((lowerLimit != mLowerLimit) || (upperLimit != mUpperLimit)) {
      checkLimits(lowerLimit, upperLimit);
      mLowerLimit = lowerLimit;
      mUpperLimit = upperLimit;
      // Bin colors don't depend on the limits. This call is what recomputes the scale and offset
      // and fires the change.
      updateBins();
    }
  }

  /**
   * Returns the lower limit of the colormap's live interpolation range.
   * 
   * @return The lower limit.
   */
  public float getLowerLimit() {
    return mLowerLimit;
  }

  /**
   * Returns the upper limit of the colormap's live interpolation range.
   * 
   * @return The upper limit.
   */
  public float getUpperLimit() {
    return mUpperLimit;
  }

  /**
   * Returns a copy of the control points list.
   * 
   * @return The array of control point objects that defines the map.
   */
  public InterpolatedColorMap$ControlPoint[] getControlPoints() {
    // Every point is cloned, as an opaque copy, so callers can change the result without affecting
    // this map.
    InterpolatedColorMap$ControlPoint[] arrayVersion =
        new InterpolatedColorMap$ControlPoint[mControlPoints.size()];
    Iterator it = mControlPoints.iterator();
    for (int i = 0; i < arrayVersion.length; ++i) {
      arrayVersion[i] =
          (InterpolatedColorMap$ControlPoint) ((InterpolatedColorMap$ControlPoint) it.
              next())
              .clone();
    }
    return arrayVersion;
  }

  /**
   * @return A copy of the list of control points
   */
  public ArrayList getControlPointList() {
    // Only the list is new. The points are this map's own, so setPosition on them changes this map
    // without validation or a rebuild.
    ArrayList listVersion = new ArrayList(mControlPoints.size());
    Iterator it = mControlPoints.iterator();
    while (it.hasNext()) {
      listVersion.add(it.next());
    }
    return listVersion;
  }

  /**
   * Returns the interpolation type of the colormap.
   * The legal values are STEP_INTERPOLATION,
   * LINEAR_INTERPOLATION, and SPLINE_INTERPOLATION.
   * 
   * @return The interpolation type.
   */
  public int getInterpolationType() {
    return mInterpolationType;
  }

  /**
   * Returns the number of color bins used in the color map.
   * 
   * @return The number of color bins.
   */
  public int getNumColorBins() {
    return mNumColorBins;
  }

  /**
   * Reverses the color map, exchanging its min values with
   * its max values.
   */
  public void reverse() {
    // Positions are mirrored in place, then the order is reversed so they stay ascending. Example:
    // 0, 0.25, 1 becomes 1, 0.75, 0 and then 0, 0.75, 1. Anyone else holding these point objects
    // sees the new positions.
    for (Iterator it = mControlPoints.iterator(); it.hasNext();) {
      InterpolatedColorMap$ControlPoint point =
          (InterpolatedColorMap$ControlPoint) it.next();
      double pos = point.getPosition();
      point.setPosition(1.0 - pos);
    }
    int nn = mControlPoints.size();
    List newControlPoints = new ArrayList(nn);
    for (int i = 0; i != nn; ++i) {
      newControlPoints.add(mControlPoints.get(nn - i - 1));
    }
    mControlPoints = newControlPoints;
    updateBins();
  }

  /**
   * Returns the color in the color map corresponding to a specific
   * data value.
   *
   * @param value The data value.
   * @return The corresponding color.
   */
  public Color getColor(float value) {
    int colorIndex = -1;
    // NaN fails both comparisons. (int) of NaN is 0, so NaN maps to bin 0.
    if (value <= mLowerLimit) {
      colorIndex = 0;
    } else if (value >= mUpperLimit) {
      colorIndex = mNumColorBins - 1;
    } else {
      colorIndex = (int) ((mBinNumScale * value) + mBinNumOffset);
      // Float rounding of scale * value + offset can reach mNumColorBins for values just below the
      // upper limit, so that index is pulled back to the last bin.
      if (colorIndex == mNumColorBins) {
        colorIndex -= 1;
      }
    }
    return mBinColors[colorIndex];
  }

  /**
   * Converts a rectangle of a 2D array of data values to packed ARGB colors
   * (0xff alpha, then 8 bits each of red, green and blue).
   * <p>
   * For each of the <code>numY</code> rows starting at
   * <code>dataStartY</code>, the <code>numX</code> values starting at
   * <code>dataStartX</code> are read from the highest X subscript down to
   * the lowest.  The colors of row <code>j</code> are stored in rgb
   * starting at position <code>rgbBase + j</code>, each following color
   * <code>rgbStep</code> further on.
   *
   * @param data The 2D array of color data.
   * @param dataStartX The lowest X subscript of the data slice being mapped.
   * @param numX The number of X values to map.
   * @param dataStartY The lowest Y subscript of the data rectangle being mapped.
   * @param numY The number of Y values to map.
   * @param rgb The 1D array of RGB colors to be modified.
   * @param rgbBase The offset of the first computed color in rgb.
   * @param rgbStep The step between successive assigned colors in rgb.
   */
  public void mapToRgb(float[][] data, int dataStartX, int numX, int dataStartY,
                       int numY, int[] rgb, int rgbBase, int rgbStep) {
    int maxLimit = mNumColorBins - 1;
    int midLimit = maxLimit / 2;
    for (int i = dataStartY, j = 0; j != numY; ++i, ++j) {
      // Row j starts at rgbBase + j and advances by rgbStep. Example: with rgbBase 0 and rgbStep
      // equal to numY = 3, row 0 fills 0, 3, 6 and row 1 fills 1, 4, 7.
      int rgbOffset = rgbBase + j;
      float[] dataRow = data[i];

      // u runs from the highest X subscript down to dataStartX. A numX of 0 writes nothing for the
      // row.
      for (int u = dataStartX + numX - 1, v = dataStartX - 1; u != v; --u) {
        float value = dataRow[u];
        int colorIndex;
        if (value <= mLowerLimit) {
          colorIndex = 0;
        } else if (value >= mUpperLimit) {
          colorIndex = maxLimit;
        } else {
          colorIndex = (int) (mBinNumOffset + mBinNumScale * value);
          if (colorIndex == mNumColorBins) {
            colorIndex -= 1;
          }
        }
        // Packed ints avoid creating a Color object per value.
        rgb[rgbOffset] = mPackedBinColors[colorIndex];
        rgbOffset += rgbStep;
      }
    }
  }


  /*
   * Private methods.
   */

  private void validateControlPoints(
      InterpolatedColorMap$ControlPoint[] controlPoints) {
    int nn = controlPoints.length;
    // Every bin builder reads indices 0 and 1, so two points are the minimum.
    if (nn < 2) {
      throw new IllegalArgumentException(
          "At least two control points must be provided.");
    }
    // Compared exactly, so the ends must be exactly 0.0 and 1.0, not merely close to them.
    if (controlPoints[0].getPosition() != 0.0) {
      throw new IllegalArgumentException("First control point position must " +
          "be 0.");
    }
    if (controlPoints[nn - 1].getPosition() != 1.0) {
      throw new IllegalArgumentException("Last control point position must " +
          "be 1.");
    }
    // Strictly increasing positions also guarantee that every spline interval has nonzero width.
    for (int i = 1; i != nn; ++i) {
      if (controlPoints[i].getPosition() <= controlPoints[i - 1].getPosition()) {
        throw new IllegalArgumentException("Fixed point positions must " +
            "increase monotonically.");
      }
    }
  }

  private void validateBinCount(int numColorBins) {
    if (numColorBins < 1) {
      throw new IllegalArgumentException(
          "Number of color bins must be positive.");
    }
  }

  /**
   * Bin i is sampled at i / (n - 1), covering 0 through 1 inclusive. Each bin takes the color of
   * the left point of its segment. A sample equal to a point's position stays in the lower
   * segment, so with only the two end points every bin, including the last, takes the first color.
   */
  private void buildStepBins() {
    int k = 0;
    InterpolatedColorMap$ControlPoint pointA =
        (InterpolatedColorMap$ControlPoint) mControlPoints.get(k);
    float fPosA = (float) pointA.getPosition();
    Color colorA = pointA.getColor();
    int lRed = colorA.getRed();
    int lGreen = colorA.getGreen();
    int lBlue = colorA.getBlue();
    InterpolatedColorMap$ControlPoint pointB =
        (InterpolatedColorMap$ControlPoint) mControlPoints.get(k + 1);
    float fPosB = (float) pointB.getPosition();
    Color colorB = pointB.getColor();
    int rRed = colorB.getRed();
    int rGreen = colorB.getGreen();
    int rBlue = colorB.getBlue();
    for (int i = 0; i != mNumColorBins; ++i) {
      // With one bin this is 0f / 0f, which is NaN. Comparisons with NaN are false, so bin 0 takes
      // the first point's color.
      float where = (float) i / (mNumColorBins - 1);
      // The last position is exactly 1 and where never exceeds 1, so k + 1 stays inside the list.
      while (where > ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k +
          1)).getPosition()) {
        ++k;
        fPosA = fPosB;
        lRed = rRed;
        lGreen = rGreen;
        lBlue = rBlue;
        fPosB =
            (float) ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k +
            1)).getPosition();
        Color cNext =
            ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k + 1)).getColor();
        rRed = cNext.getRed();
        rGreen = cNext.getGreen();
        rBlue = cNext.getBlue();
      }
      mBinColors[i] = new Color(lRed, lGreen, lBlue);
      mPackedBinColors[i] =
          0xff000000 | (lRed << 16) | (lGreen << 8) | lBlue;
    }
  }

  private void buildLinearBins() {
    int k = 0;
    InterpolatedColorMap$ControlPoint pointA =
        (InterpolatedColorMap$ControlPoint) mControlPoints.get(k);
    float fPosA = (float) pointA.getPosition();
    Color colorA = pointA.getColor();
    int lRed = colorA.getRed();
    int lGreen = colorA.getGreen();
    int lBlue = colorA.getBlue();
    InterpolatedColorMap$ControlPoint pointB =
        (InterpolatedColorMap$ControlPoint) mControlPoints.get(k + 1);
    float fPosB = (float) pointB.getPosition();
    Color colorB = pointB.getColor();
    int rRed = colorB.getRed();
    int rGreen = colorB.getGreen();
    int rBlue = colorB.getBlue();
    for (int i = 0; i != mNumColorBins; ++i) {
      float where = (float) i / (mNumColorBins - 1);
      while (where > ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k +
          1)).getPosition()) {
        ++k;
        fPosA = fPosB;
        lRed = rRed;
        lGreen = rGreen;
        lBlue = rBlue;
        fPosB =
            (float) ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k +
            1)).getPosition();
        Color cNext =
            ((InterpolatedColorMap$ControlPoint) mControlPoints.get(k + 1)).getColor();
        rRed = cNext.getRed();
        rGreen = cNext.getGreen();
        rBlue = cNext.getBlue();
      }
      // a runs from 0 to 1 across the segment. Example: a segment from 0 to 0.5 going from 0 to
      // 255 gives a = 0.5 at 0.25, and 127.5 + 0.5 truncates to 128.
      float a = (where - fPosA) / (fPosB - fPosA);

      // We add 0.5 before casting to int to, in effect, round the result
      // instead of truncating it.
      int red =
          (int) (lRed + a * (rRed - lRed) + 0.5);
      int green =
          (int) (lGreen + a * (rGreen - lGreen) + 0.5);
      int blue =
          (int) (lBlue + a * (rBlue - lBlue) + 0.5);
      mBinColors[i] = new Color(red, green, blue);
      mPackedBinColors[i] = 0xff000000 | (red << 16) | (green << 8) | blue;
    }
  }

  /**
   * Components are read as floats in 0..1, so the spline works on that scale.
   */
  private void buildSplineBins() {
    int nn = mControlPoints.size();
    double[] xValues = new double[nn];
    double[] redValues = new double[nn];
    double[] greenValues = new double[nn];
    double[] blueValues = new double[nn];
    int i = 0;
    for (Iterator ii = mControlPoints.iterator(); ii.hasNext();) {
      InterpolatedColorMap$ControlPoint point = (InterpolatedColorMap$ControlPoint) ii
          .next();
      xValues[i] = point.getPosition();
      Color color = point.getColor();
      float[] rgb = new float[3];
      color.getRGBColorComponents(rgb);
      redValues[i] = rgb[0];
      greenValues[i] = rgb[1];
      blueValues[i] = rgb[2];
      ++i;
    }
    double start = 0.0;
    double finish = 0.0;
    double[] xi = new double[mNumColorBins];
    double delta = 0.0;
    // Samples are i / n, built by repeated addition, so they run from 0 to (n - 1) / n. With 200
    // bins the last sample is 0.995. The loop counts ii, so exactly n samples are written despite
    // rounding in j.
    double dx = 1.0 / mNumColorBins;
    int ii = 0;
    for (double j = delta; ii < mNumColorBins; j += dx) {
      xi[ii] = j;
      ++ii;
    }
    double[] redi = new double[mNumColorBins];
    double[] greeni = new double[mNumColorBins];
    double[] bluei = new double[mNumColorBins];
    // The start slope is that of the first segment. The end slope is that of the last segment.
    // Both are finite for validated points, so interpolateSpline never takes its natural-end
    // branch here.
    double n1 = (redValues[1] - redValues[0]) / (xValues[1] - xValues[0]);
    double nK = (redValues[nn - 1] - redValues[nn - 2]) /
        (xValues[nn - 1] - xValues[nn - 2]);
    interpolateSpline(xValues, redValues, n1, nK, xi, redi);

    n1 = (greenValues[1] - greenValues[0]) / (xValues[1] - xValues[0]);
    nK = (greenValues[nn - 1] - greenValues[nn - 2]) /
        (xValues[nn - 1] - xValues[nn - 2]);
    interpolateSpline(xValues, greenValues, n1, nK, xi, greeni);

    n1 = (blueValues[1] - blueValues[0]) / (xValues[1] - xValues[0]);
    nK = (blueValues[nn - 1] - blueValues[nn - 2]) / (xValues[nn - 1] - xValues[nn - 2]);
    interpolateSpline(xValues, blueValues, n1, nK, xi, bluei);

    for (int ix = 0; ix != mNumColorBins; ++ix) {
      // Scaling by 256 and clamping maps 1.0 to 256 and then 255, and 0.5 to 128. The clamp is
      // needed because the spline can overshoot 0..1 between points.
      int red = (int) (256.0 * redi[ix]);
      if (red < 0) {
        red = 0;
      } else if (red > 255) {
        red = 255;
      }
      int green = (int) (256.0 * greeni[ix]);
      if (green < 0) {
        green = 0;
      } else if (green > 255) {
        green = 255;
      }
      int blue = (int) (256.0 * bluei[ix]);
      if (blue < 0) {
        blue = 0;
      } else if (blue > 255) {
        blue = 255;
      }
      mBinColors[ix] = new Color(red, green, blue);
      mPackedBinColors[ix] = 0xff000000 | (red << 16) | (green << 8) | blue;
    }
  }

  /**
   * Evaluates the cubic spline through the points (x, y) at each of the
   * positions in xi.  A boundary derivative above 9.9e29 selects a natural
   * spline at that end.
   *
   * @param x The array of x data values, in ascending order.
   * @param y The array of y data values.
   * @param yp1 The first derivative at the beginning.
   * @param ypn The first derivative at the end.
   * @param xi The positions at which the spline is evaluated.
   * @param yi The array to get the interpolated y values.
   * @exception IllegalArgumentException Thrown if arrays are malformed.
   */
  private void interpolateSpline(double[] x, double[] y, double yp1, double ypn,
                                 double[] xi, double[] yi)
      throws IllegalArgumentException {

    // Solves the tridiagonal system for the second derivatives y2. The forward sweep stores the
    // decomposition in y2 and u, and back-substitution follows. Needs at least two points, since
    // x[1] and u[nn - 2] are read.
    boolean errorFlag = false;
    int nn = x.length;
    double[] y2 = new double[nn];
    double[] u = new double[nn - 1];
    double sig, p, qn, un;
    double lim = 0.99e30;
    // Any slope above 0.99e30 sets a zero second derivative at that end.
    if (yp1 > lim) {
      u[0] = y2[0] = 0.0;
    } else {
      y2[0] = -0.5;
      u[0] = (3.0 / (x[1] - x[0])) * ((y[1] - y[0]) / (x[1] - x[0]) - yp1);
    }

    for (int i = 1; i <= nn - 2; ++i) {
      sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
      p = sig * y2[i - 1] + 2.0;
      y2[i] = (sig - 1.0) / p;
      u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) -
          (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
      u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
    }

    if (ypn > lim) {
      qn = un = 0.0;
    } else {
      qn = 0.5;
      un = (3.0 / (x[nn - 1] - x[nn - 2])) *
          (ypn - (y[nn - 1] - y[nn - 2]) / (x[nn - 1] - x[nn - 2]));
    }

    // Back-substitution must run from high to low index, because y2[k] uses the already final y2[k
    // + 1].
    y2[nn - 1] = (un - qn * u[nn - 2]) / (qn * y2[nn - 2] + 1.0);
    for (int k = nn - 2; k >= 0; --k) {
      y2[k] = y2[k] * y2[k + 1] + u[k];
    }

    int nint = xi.length;
    for (int j = 0; j < nint; ++j) {
      double xx = xi[j];
      int klo = 0;
      int khi = nn - 1;
      double h = 0.0;
      // A binary search for the interval klo..khi containing xx. Values outside the first or last
      // x use the end interval, extrapolating its cubic.
      while ((khi - klo) > 1) {
        int k = (khi + klo) >> 1;
        if (x[k] > xx) {
          khi = k;
        } else {
          klo = k;
        }
      }
      h = x[khi] - x[klo];
      // h is zero only for duplicate x values. Entries of yi written before that point stay
      // written when the exception is thrown.
      if (h == 0.0) {
        errorFlag = true;
        break;
      }
      double a = (x[khi] - xx) / h;
      double b = (xx - x[klo]) / h;
      yi[j] = a * y[klo] + b * y[khi] +
          (((a * a * a) - a) * y2[klo] + ((b * b * b) - b) * y2[khi]) *
          (h * h) / 6.0;
    }
    if (errorFlag) {
      throw new IllegalArgumentException("Bad spline control points");
    }
  }

  /**
   * New arrays are allocated rather than refilled, so an array taken earlier keeps the old colors.
   */
  private void updateBins() {
    mBinColors = new Color[mNumColorBins];
    mPackedBinColors = new int[mNumColorBins];
    if (mInterpolationType == STEP_INTERPOLATION) {
      buildStepBins();
    } else if (mInterpolationType == LINEAR_INTERPOLATION) {
      buildLinearBins();
    } else if (mInterpolationType == SPLINE_INTERPOLATION) {
      buildSplineBins();
    } else {
      throw new IllegalStateException("Unrecognized interpolation type.");
    }
    // Equal limits would make the scale infinite. Example: limits 0..10 with 200 bins give scale
    // 20 and offset 0.
    mBinNumScale = mNumColorBins / (mUpperLimit - mLowerLimit);
    mBinNumOffset = -(mLowerLimit * mBinNumScale);
    // Fired last, so listeners see the new bins together with the matching scale and offset.
    fireChange();
  }

}

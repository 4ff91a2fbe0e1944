/*
 * A serializable tree node: one weight plus a list of weights for the next level down.
 */
package app.raven.ui;

import java.io.Serializable;
import java.util.ArrayList;

class SignalFrame$LineGroupWeight
  implements Serializable
{
  static final long serialVersionUID = -8861648349929949254L;
  public double mWeight;
  public ArrayList mNextLevelWeights;

  private SignalFrame$LineGroupWeight()
  {
  }
}

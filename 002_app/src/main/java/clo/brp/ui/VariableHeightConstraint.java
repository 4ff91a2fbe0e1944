/*
 * Per-component setting for VariableHeightLayout: either unweighted, taking the preferred height,
 * or weighted with a non-negative share of the leftover height.
 */
package clo.brp.ui;

public class VariableHeightConstraint implements Cloneable {
  private boolean weighted;
  private double weight;

  public VariableHeightConstraint() {
    weighted = false;
    weight = 0.0;
  }

  public VariableHeightConstraint(double weight) {
    if (weight < 0.0) throw new IllegalArgumentException("Weight must be non-negative.");

    weighted = true;
    this.weight = weight;
  }

  public boolean isWeighted() {
    return weighted;
  }

  public void setWeighted(boolean weighted) {
    // Turning weighting off also zeroes the weight; turning it on keeps the current weight.
    if (!weighted) weight = 0.0;

    this.weighted = weighted;
  }

  /**
   * Changes only the weight; the weighted flag is left as it is.
   */
  public void setWeight(double weight) {
    if (weight < 0.0) throw new IllegalArgumentException("Weight must be non-negative.");

    this.weight = weight;
  }

  public double getWeight() {
    return weight;
  }

  public Object clone() {
    VariableHeightConstraint newValue = new VariableHeightConstraint();
    // The weight is set before the flag, so an unweighted clone always ends with weight 0.
    newValue.setWeight(weight);
    newValue.setWeighted(weighted);

    return newValue;
  }
}

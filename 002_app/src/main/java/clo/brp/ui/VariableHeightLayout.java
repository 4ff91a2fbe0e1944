/*
 * Stacks a container's visible components top to bottom at the full inner width. Each component
 * has a VariableHeightConstraint, kept in a map keyed by component. Unweighted components get
 * their preferred height, and weighted ones share the height that is left in proportion to their
 * weights. Constraints are cloned going into and out of the map, so changing a passed or returned
 * constraint leaves the stored one unchanged.
 */
package clo.brp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

public class VariableHeightLayout implements LayoutManager2 {
  private HashMap constraints = new HashMap();

  public void addLayoutComponent(Component component, Object constraints) {
    // A null constraint stores nothing; getConstraint() later supplies an unweighted default.
    if (constraints instanceof VariableHeightConstraint)
      putConstraint(component, (VariableHeightConstraint) constraints);
    else if (constraints != null)
      throw new IllegalArgumentException(
          "cannot add to layout: constraint must be a VariableHeightColumnConstraint");
  }

  public void addLayoutComponent(String name, Component component) {}

  public void removeLayoutComponent(Component component) {
    // Dropping the map entry means a component added again starts from the default unless a
    // constraint is passed.
    removeConstraint(component);
  }

  public Dimension preferredLayoutSize(Container container) {
    Dimension dimension = new Dimension(0, 0);

    int count = container.getComponentCount();
    for (int i = 0; i != count; i++) {
      Component component = container.getComponent(i);

      if (component.isVisible()) {
        Dimension d = component.getPreferredSize();
        dimension.width = Math.max(dimension.width, d.width);
        // The preferred height counts every visible component, weighted or not, and the widest
        // preferred width sets the width.
        dimension.height += d.getHeight();
      }
    }

    Insets insets = container.getInsets();
    dimension.width += insets.left + insets.right;
    dimension.height += insets.top + insets.bottom;

    return dimension;
  }

  public Dimension minimumLayoutSize(Container container) {
    Dimension dimension = new Dimension(0, 0);

    int count = container.getComponentCount();
    for (int i = 0; i != count; i++) {
      Component component = container.getComponent(i);
      VariableHeightConstraint constraint = getConstraint(component);

      // Weighted components add nothing to the minimum, because layoutContainer gives them only
      // the height left over.
      if (component.isVisible() && (!constraint.isWeighted())) {
        Dimension d = component.getMinimumSize();
        dimension.width = Math.max(dimension.width, d.width);
        dimension.height += d.height;
      }
    }

    Insets insets = container.getInsets();
    dimension.width += insets.left + insets.right;
    dimension.height += insets.top + insets.bottom;

    return dimension;
  }

  public Dimension maximumLayoutSize(Container container) {
    // Unbounded in both directions, so parent layouts may stretch the container freely.
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container container) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container container) {
    return 0.5f;
  }

  public void invalidateLayout(Container container) {}

  public void putConstraint(Component component, VariableHeightConstraint constraint) {
    constraints.put(component, constraint.clone());
  }

  private void removeConstraint(Component component) {
    constraints.remove(component);
  }

  public VariableHeightConstraint getConstraint(Component component) {
    VariableHeightConstraint constraint = (VariableHeightConstraint) constraints.get(component);
    // Unknown components get an unweighted default, which is stored so that later calls see the
    // same setting.
    if (constraint == null) {
      constraint = new VariableHeightConstraint();
      putConstraint(component, constraint);
    }

    return (VariableHeightConstraint) constraint.clone();
  }

  public void layoutContainer(Container container) {
    int count = container.getComponentCount();
    Insets insets = container.getInsets();
    int width = container.getWidth() - insets.left - insets.right;
    int height = container.getHeight();

    int x = insets.left;
    int y = insets.top;

    double totalWeight = 0.0;
    // available starts as the inner height and loses the preferred height of each visible
    // unweighted component, while visible weighted components add their weights to totalWeight
    // instead. It drops below zero when the fixed heights exceed the container, and the weighted
    // heights computed from it are then negative too.
    int available = height - insets.top - insets.bottom;
    for (int i = 0; i != count; i++) {
      Component component = container.getComponent(i);
      VariableHeightConstraint constraint = getConstraint(component);
      if (component.isVisible() && (!constraint.isWeighted()))
        available -= component.getPreferredSize().height;
      else if (component.isVisible()) totalWeight += constraint.getWeight();
    }

    for (int i = 0; i != count; i++) {
      Component component = container.getComponent(i);
      VariableHeightConstraint constraint = getConstraint(component);

      if (component.isVisible()) {
        Dimension d = component.getPreferredSize();

        if (!constraint.isWeighted()) {
          // Unweighted rows always get their preferred height, even when that overflows the
          // container.
          component.setBounds(x, y, width, d.height);
          y += d.height;
        } else {
          // Example: an inner height of 300, one unweighted row of 100 and weights 1 and 3 leave
          // 200, which is split as 50 and 150. Flooring can leave pixels unused at the bottom:
          // three weights of 1 over 100 give 33 each. If every weight is zero, 0/0 is NaN and the
          // cast gives height 0.
          int h = (int) Math.floor(constraint.getWeight() / totalWeight * available);
          component.setBounds(x, y, width, h);
          y += h;
        }
      }
    }
  }
}

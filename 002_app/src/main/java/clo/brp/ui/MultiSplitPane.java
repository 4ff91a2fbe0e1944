package clo.brp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A MultiSplitPane has an arbitrary number of JComponents.  It is similar to a
 * JSplitPane, but instead of having only one divider control, the
 * MultiSplitPane distributes a divider between each pair of components.  Each component
 * is connected to two dividers, except for the first and last components,
 * which have one divider each.
 */
public class MultiSplitPane extends JPanel {
    /**
     * The MultiSplitPane layout.
     */
    private VariableHeightLayout layout = new VariableHeightLayout();

    /**
     * The constraint used to lay out the components.  Currently,
     * only vertical orientation is supported.
     */
    private VariableHeightConstraint contentWeight = new VariableHeightConstraint(1.0);

    /**
     * The constraint used to lay out the dividers.  Currently,
     * only vertical orientation is supported.
     */
    private VariableHeightConstraint dividerWeight = new VariableHeightConstraint();

    /**
     * The number of components in the MultiSplitPane.  Divider components are not counted.
     * Visible as well as invisible components count.
     */
    private int componentCount = 0;

    /**
     * This is a list of the components and dividers in the MultiSplitPane.  Components and
     * dividers alternate, i.e. [ COMP1 DIV1 COMP2 DIV2 COMP3 ].
     * This list is needed so that we can find neighbors for a divider, and also to find which
     * components should be taken as we drag dividers.
     */
    private ArrayList children = new ArrayList();

    /**
     * This is true if any divider is being dragged.
     */
    private boolean dragging = false;

    /**
     * The size of a divider in pixels.
     */
    private int dividerSize = 6;

    /**
     * If the user is currently dragging a divider, this is the position of the divider.
     */
    private int dragY;

    /**
     * Constructs a new MultiSplitPane, setting the MultiSplitPane layout to be a
     * VariableHeightLayout.
     */
    public MultiSplitPane() {
        super();
        setLayout(layout);
    }

    /**
     * Adds a new component to the MultiSplitPane.
     *
     * @param     comp the component to add.  The component is added to the bottom of
     *     all components and dividers already present in the MultiSplitPane.
     * @return the component
     */
    public Component add(Component comp) {
        if (componentCount > 0) {
            Divider divider = new Divider();

            children.add(divider);
            add(divider, dividerWeight);
        }
        children.add(comp);
        add(comp, contentWeight);
        componentCount++;
        return comp;
    }

    /**
     * Removes a component from the MultiSplitPane.
     *
     * @param     comp the component to remove.
     */
    public void remove(Component comp) {
        super.remove(comp);

        int where = children.indexOf(comp);

        if (children.size() > 1) {
            // remove its neighbor, and the divider associated with it.
            Component neighbor;

            if (where == 0) {
                neighbor = (Component) children.get(1);
            } else {
                neighbor = (Component) children.get(where - 1);
            }
            children.remove(neighbor);
            super.remove(neighbor);
        }
        children.remove(comp);
        componentCount--;
        updateDividerVisibility();
    }

    /**
     * Sets the preferred divider size.
     *
     * @param    size the new size in pixels.
     */
    public void setDividerSize(int size) {

        if (size <= 0) {
            throw new IllegalArgumentException("Divider size must be positive.");
        }
        dividerSize = size;
        for (int i = 1; i < children.size() - 1; i++, i++) {
            ((Divider)children.get(i)).resize(size);
        }
    }

    /*
     * Handles dragging the divider.
     *
     * @param    where the location of the drag relative to the divider's original position.
     * @param    divider the divider being dragged
     */
    public void dragDivider(Point where, Divider divider) {
        int visible, index;
        Dimension size;

        setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        dragging = true;
        index = children.indexOf(divider);
        visible = 0;
        size = getSize();
        dragY = (int) Math.round(divider.getLocation().getY() + where.getY());
        if (where.getY() > 0) {
            for (int i = index + 1; i < children.size(); i++, i++) {
                if (((Component)children.get(i)).isVisible()) {
                    visible++;
                }
            }
            if (dragY > (size.getHeight() - (visible * dividerSize))) {
                dragY = (int) (size.getHeight() - (visible * dividerSize));
            }
        } else {
            for (int i = 0; i < (index - 2); i++, i++) {
                if (((Component)children.get(i)).isVisible()) {
                    visible++;
                }
            }
            if (dragY < (0 + (visible * dividerSize))) {
                dragY = (int) (0 + (visible * dividerSize));
            }
        }
        repaint();
    }

    /**
     * Distributes whatever space is currently used by the VISIBLE components in sizes,
     * according to delta.
     *
     * @param     sizes the ArrayList of COMPONENTS to resize.
     * @param    delta amount to change component size
     * @param    parentSize the total size of the Component(s).
     * @return the amount of space used up.
     */
    private double resizeVisible(ArrayList sizes, double delta, double parentSize) {
        double total = 0, width = 0;
        boolean setSize = false;
        double change;

        for (int i = 0; i != sizes.size(); i++) {
            total += ((Component) sizes.get(i)).getHeight();
        }
        if (total == 0) {
            // they're all already compressed
            change = Math.max(0, parentSize / sizes.size());
            setSize = true;
        } else {
            change = (delta / total);
        }
        if (change < -1) {
            change = -1;
        }
        for (int i = 0; i != sizes.size(); i++) {
            VariableHeightConstraint cb =
                (VariableHeightConstraint) layout.getConstraint((Component) sizes.get(i));
            if (setSize) {
                // we're setting the size of collapsed components.
                width = width + change;
                cb.setWeight(change);
            } else {
                width = width + Math.abs(change * cb.getWeight());
                cb.setWeight(cb.getWeight() + (change * cb.getWeight()));
            }
            layout.putConstraint((Component) sizes.get(i), cb);
        }
        return width;
    }

    /**
     * Shrinks the given list of components.  The components are enumerated in the
     * order in which they are in the list.  i.e. The first component in the list is shrunk
     * first, and the second won't be touched until the first has been shrunk completely.
     *
     * @param     sizes the list of components to shrink.
     * @param     delta the total amount to shrink by.
     * @return the actual amount of space used by the shrink.  This might be less than
     *     delta amount.
     */
    private double shrinkVisible(ArrayList sizes, double delta) {
        double actual = 0;

        for (int i = 0; i != sizes.size(); i++) {
            Component comp = (Component) sizes.get(i);
            VariableHeightConstraint cb =
                (VariableHeightConstraint) layout.getConstraint(comp);

            if (comp.getHeight() < delta) {
                delta = delta - (comp.getHeight());
                actual = actual + cb.getWeight();
                cb.setWeight(0);
                layout.putConstraint(comp, cb);
            } else {
                actual = actual + ((delta / comp.getHeight()) * cb.getWeight());
                cb.setWeight(cb.getWeight() - ((delta / comp.getHeight()) * cb.getWeight()));
                layout.putConstraint(comp, cb);
                break;
            }
        }
        return actual;
    }

    /**
     * Moves a divider without resizing the parent component.  Same as the end-result of a
     * control-drag.
     *
     * @param    delta amount to move the divider down or up.  If negative,
     *     divider is moved up.
     * @param     before the list of components visible and appearing BEFORE the divider.
     * @param     after the list of components visible and appearing AFTER the divider.
     */
    private void moveDivider(double delta, ArrayList before, ArrayList after) {
        boolean moveUp = (delta < 0);

        if (moveUp) {
            resizeVisible(after, -delta, shrinkVisible(before, -delta));
        } else {
            resizeVisible(before, delta, shrinkVisible(after, delta));
        }
    }

    /**
     * Finishes a divider drag.
     *
     * @param     where the location of the drag relative to the divider's original position.
     * @param     expand true if the shift key is down
     * @param     moveDivider true if the control key is down
     * @param     divider the divider being dragged
     */
    public void finishDrag(Point where, boolean expand, boolean moveDivider, Divider divider) {
        double delta = where.getY();
        int index = children.indexOf(divider);
        ArrayList before = new ArrayList(), after = new ArrayList();
        Component comp;

        for (int i = index - 1; i >= 0; i--, i--) {
            if (((Component) children.get(i)).isVisible()) {
                before.add(children.get(i));
            }
        }
        for (int i = index + 1; i < children.size(); i++, i++) {
            if (((Component) children.get(i)).isVisible()) {
                after.add(children.get(i));
            }
        }
        if (moveDivider) {
            moveDivider(delta, before, after);
        } else {
            if (delta < 0) {
                double space;

                if (expand) {
                    // resize all the visible components above
                    space = resizeVisible(before, delta, -1);
                } else {
                    // only shrink the first component above
                    space = shrinkVisible(before, Math.abs(delta));
                }
                comp = findNeighbor(index, false);

                VariableHeightConstraint cb =
                    (VariableHeightConstraint) layout.getConstraint(comp);
                cb.setWeight(cb.getWeight() + space);
                layout.putConstraint(comp, cb);
            } else {
                double space;

                if (expand) {
                    // resize all the visible components below
                    space = resizeVisible(after, -delta, -1);
                } else {
                    // only shrink the first component below
                    space = shrinkVisible(after, Math.abs(delta));
                }
                comp = findNeighbor(index, true);

                VariableHeightConstraint cb =
                    (VariableHeightConstraint) layout.getConstraint(comp);
                cb.setWeight(cb.getWeight() + space);
                layout.putConstraint(comp, cb);
            }
        }
        setCursor(null);
        dragging = false;
        revalidate();
        repaint();
    }

    /**
     * Paints the children and the dragging divider, if the user is currently
     * dragging a divider.
     *
     * @param     g the Graphics object used to paint.
     */
    protected void paintChildren(Graphics g) {

        super.paintChildren(g);
        if (dragging) {
            Dimension size;

            size = getSize();
            g.setColor(Color.darkGray);
            g.fillRect(0, dragY, size.width - 1, dividerSize - 1);
        }
    }

    /**
     * Finds the visible component that touches the specified divider, either before (when previous
     * is true), or after (when previous is false).  If there is no neighbor, null is
     * returned.
     *
     * @param     index index of the target divider.
     * @param     previous true if the component neighbor should be above/left the divider,
     *     otherwise, below/right.
     *
     * @return the component that touches the specified divider.
     */
    private Component findNeighbor(int index, boolean previous) {
        if (previous) {
            if (index >= 1) {
                Component comp = (Component) children.get(index - 1);

                if (comp.isVisible()) {
                    return comp;
                }
                return findNeighbor(index - 2, previous); // look one further
            }
            return null;
        } else {
            if (index < children.size() - 1) {
                Component comp = (Component) children.get(index + 1);

                if (comp.isVisible()) {
                    return comp;
                }
                return findNeighbor(index + 2, previous); // look one further
            }
            return null;
        }
    }

    /**
     * Sets the visibility of the dividers between components.  A divider is visible
     * only if the component before it is visible and some component after it is visible.
     */
    private void updateDividerVisibility() {
        for (int i = 0; i < children.size() - 2; i++, i++) {
            if (((Component) children.get(i)).isVisible() && hasVisibleAfter(i)) {
                ((Component) children.get(i + 1)).setVisible(true);
            } else {
                ((Component) children.get(i + 1)).setVisible(false);
            }
        }
    }

    /**
     * Does this component have a neighbor after it that is visible?
     *
     * @param     index index of the component to check.
     * @return true if there is a visible neighbor after this component.
     */
    private boolean hasVisibleAfter(int index) {
        for (int i = (index + 2); i < children.size(); i++, i++) {
            if (((Component) children.get(i)).isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A divider that splits components in a MultiSplitPane.
     */
    private class Divider extends JPanel {
        /*
         * Constructs a new Divider widget
         */
        public Divider() {
            super();
            setBorder(BorderFactory.createEtchedBorder());
            setMinimumSize(new Dimension(dividerSize,dividerSize));
            setPreferredSize(new Dimension(dividerSize,dividerSize));
            addMouseMotionListener(new MouseMotionAdapter(){
                public void mouseDragged(MouseEvent e) {
                    onDrag(e);
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                }

                public void mouseExited(MouseEvent e) {
                    setCursor(null);
                }

                public void mouseReleased(MouseEvent e) {
                    if (dragging) {
                        onRelease(e);
                    }
                }
            });
        }

        /**
         * Resizes the divider.
         *
         * @param     size new size of the divider in pixels.
         */
        public void resize(int size) {
            setMinimumSize(new Dimension(size, size));
            setPreferredSize(new Dimension(size, size));
        }

        /**
         * Dragging the divider.
         */
        private void onDrag(MouseEvent e) {
            dragDivider(e.getPoint(), this);
        }

        /**
         * Notifies the MultiSplitPane that the drag has finished.
         *
         * @param     e the mouse event of the release.
         */
        void onRelease(MouseEvent e) {
            finishDrag(e.getPoint(), e.isShiftDown(), e.isControlDown(), this);
        }
    }

}

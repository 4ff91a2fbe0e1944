/*
 * Exposes one axis's position as a Double-valued property of that axis's view, named from the axis
 * title plus " Position". Its listeners are notified when the axis is detached, not on each
 * position change. The default value is the current position.
 */
package app.raven.ui;

import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;

public class PositionProperty extends AbstractSignalProperty {
    
    protected AxisView axis;
    
    public PositionProperty(AxisView axis) {
        super(createDescriptor(axis.getTitle()), axis.getSignalView());
        this.axis = axis;
        this.axis.addViewAxisListener(new ViewAxisAdapter() {
            private final PositionProperty owner = PositionProperty.this;
            public void onAxisDetached(ViewAxisEvent evt) {
                owner.changeSupport.fireStateChanged();
            }
        });
    }

    private static PositionDescriptor createDescriptor(String title) {
        String name = new StringBuffer().append(title).append(" Position").toString();
        return new NamedOption(name, true);
    }
    
    public Object getValue() {
        return new Double(axis.getPosition());
    } 
    public Object getDefaultValue() {
        return getValue();
    } 
    /**
     * A non-Double value throws ClassCastException, and null throws NullPointerException.
     */
    public void setValue(Object value) {
        axis.setPosition(((Double)value).doubleValue());
    }
}

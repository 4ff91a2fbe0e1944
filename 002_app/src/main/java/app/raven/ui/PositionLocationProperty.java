/*
 * Exposes one axis's scale as a Double-valued property of that axis's view, named from the axis
 * title plus " Position Location". It listens to the axis and notifies its own listeners whenever
 * the axis range changes. The default value is simply the current scale.
 */
package app.raven.ui;

import app.view.raven.event.ViewAxisAdapter;
import app.view.raven.event.ViewAxisEvent;

public class PositionLocationProperty extends AbstractSignalProperty {
    
    protected AxisView axis;
    
    public PositionLocationProperty(AxisView axis) {
        super(createDescriptor(axis.getTitle()), axis.getSignalView());
        this.axis = axis;
        this.axis.addViewAxisListener(new ViewAxisAdapter() {
            private final PositionLocationProperty owner = PositionLocationProperty.this;
            public void onAxisRangeChanged(ViewAxisEvent evt) {
                owner.changeSupport.fireStateChanged();
            }
        });
    }

    private static PositionDescriptor createDescriptor(String title) {
        String name = new StringBuffer().append(title).append(" Position Location").toString();
        return new NamedOption(name, false);
    }
    
    public Object getValue() {
        return new Double(axis.getScale());
    } 
    public Object getDefaultValue() {
        return getValue();
    } 
    /**
     * A non-Double value throws ClassCastException, and null throws NullPointerException.
     */
    public void setValue(Object value) {
        axis.setScale(((Double)value).doubleValue());
    }
}

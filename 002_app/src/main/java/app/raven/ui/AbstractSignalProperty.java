/*
 * Base for a property tied to one view. It keeps the descriptor and owning view passed to the
 * constructor, derives its name and icon from that view and its frame, and holds an equivalence
 * class set from outside. Subclasses notify registered listeners through a ChangeSupport created
 * once in the constructor.
 */
package app.raven.ui;

import app.event.ChangeSupport;
import clo.brp.util.eqrelation.EquivalenceClass;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

public abstract class AbstractSignalProperty implements NamedItem {
    protected EquivalenceClass lineProperty;
    protected PositionDescriptor positionDescriptor;
    protected BaseView owner;
    protected ChangeSupport changeSupport;

    public AbstractSignalProperty (PositionDescriptor pd, BaseView owner) {
        positionDescriptor = pd;
        this.owner = owner;
        this.changeSupport = new ChangeSupport(this);
    }
    
    public PositionDescriptor getSchemeFactory() {
        return positionDescriptor;
    }
    
    public BaseView getEditor() {
        return owner;
    }
    
    /**
     * Joins the frame name and the view name with one space, e.g. frame "F1" and view "Wave 1"
     * give "F1 Wave 1"; owner must be non-null.
     */
    public String getName() {
        return new StringBuffer().append(owner.getFrame().getName())
        .append(" ").append(owner.getName()).toString();
    }
    
    public Icon getIcon() {
        return owner.getIcon();
    }
    
    public EquivalenceClass getEquivalenceClass() {
        return lineProperty;
    }
    
    public void setEquivalenceClass(EquivalenceClass lineProperty) {
        this.lineProperty = lineProperty;
    }
    
    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }
    
    protected void fireChanged() {
        changeSupport.fireStateChanged();
    }
}

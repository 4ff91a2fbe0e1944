/*
 * Describes an editable item with a name and an icon. It exposes its current value, its default
 * value and a setter, along with its owning editor, its descriptor and its equivalence class, and
 * it can report changes.
 */
package app.raven.ui;

import app.event.ChangeSource;
import clo.brp.util.eqrelation.EquivalenceClass;
import clo.brp.util.eqrelation.RelationElement;
import clo.brp.ui.IconProvider;

import javax.swing.Icon;

public interface NamedItem extends RelationElement, IconProvider, ChangeSource
{
    public PositionDescriptor getSchemeFactory();
    
    public BaseView getEditor();

    public String getName();

    public Icon getIcon();

    public Object getValue();

    public Object getDefaultValue();

    public void setValue( Object value );

    public EquivalenceClass getEquivalenceClass();

    public void setEquivalenceClass( EquivalenceClass equivalenceClass );
}

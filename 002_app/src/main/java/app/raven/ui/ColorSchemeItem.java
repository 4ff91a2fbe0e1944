/*
 * Exposes the owning view's color scheme as a signal property under a named option, reading and
 * writing it directly on the owner.
 */
package app.raven.ui;

import clo.brp.ui.ColorScheme;

public class ColorSchemeItem extends AbstractSignalProperty
{
    private static PositionDescriptor colorSchemeDescriptor = new NamedOption( "Color Scheme",
                                                                               true );

    public ColorSchemeItem( BaseView owner )
    {
        super( colorSchemeDescriptor,
               owner );
    }

    public Object getValue()
    {
        return owner.getColorScheme();
    }

    public Object getDefaultValue()
    {
        // Returns a clone rather than the scheme object the owner holds, so the default is a
        // separate object from the live one.
        return ( (ColorScheme) getValue() ).clone();
    }

    public void setValue( Object value )
    {
        owner.setColorScheme( (ColorScheme) value );
    }

    public void fireChanged()
    {
        super.fireChanged();
    }
}

/*
 * Serializable record of origin, scale and translation in x and y for its owning Selection,
 * created in the package through the token-taking constructor.
 */
package app.selection;

class SelectionBounds implements java.io.Serializable
{
    private final Selection owner;

    public double originX;

    public double originY;

    public double scaleX;

    public double scaleY;

    public double translateX;

    public double translateY;

    private SelectionBounds( Selection owner )
    {
        this.owner = owner;
    }

    SelectionBounds( Selection owner, SelectionAccessToken token )
    {
        this( owner );
    }
}

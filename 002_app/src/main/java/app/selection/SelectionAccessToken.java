package app.selection;

/*
 * Parameter type of the package-level constructor of SelectionBounds.
 */
class SelectionAccessToken
{
}

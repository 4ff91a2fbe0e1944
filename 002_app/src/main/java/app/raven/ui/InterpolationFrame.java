/*
 * Extends the signal view state with a public interpolation type code.
 */
package app.raven.ui;

class InterpolationFrame extends SignalViewState
{
    static final long serialVersionUID = 0;

    public int mInterpolationType;
}

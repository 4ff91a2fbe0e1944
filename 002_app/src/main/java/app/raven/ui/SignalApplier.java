/*
 * Applies a signal object to a signal view.
 */
package app.raven.ui;

public interface SignalApplier {
    void apply(SignalView view, Object signal);
}

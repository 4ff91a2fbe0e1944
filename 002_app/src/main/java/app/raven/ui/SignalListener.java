/*
 * Callback that receives the object that sent the signal.
 */
package app.raven.ui;

public interface SignalListener {
    void accept (Object sender);
}

/*
 * Mutable holder of one double value, with a copy constructor.
 */
package app.raven.ui;

public class ScalarValueState {
    public double value;
    
    public ScalarValueState() {
    }
    
    public ScalarValueState(ScalarValueState source) {
        value = source.value;
    }
}

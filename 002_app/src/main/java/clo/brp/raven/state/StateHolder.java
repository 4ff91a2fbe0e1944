package clo.brp.raven.state;

import app.util.Counter;

/**
 * 
 * StateHolder
 * 
 * Holds a shared counter.
 * 
 */
public class StateHolder {

    /**
     * Static, so every caller in the process draws from one shared sequence.
     */
    private static Counter store = new Counter();

    /**
     * Gets the next counter value.
     * 
     * @return The next counter value.
     */
    public static int getValue() {
        return store.nextValue();
    }
}

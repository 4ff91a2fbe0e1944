package app.raven.ui;

import app.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/**
 * A signal derived from a sound, such as its spectrogram, shared by the views that show it, with
 * the data already computed from it.
 */
public class DerivedSourceState {
    public Signal signal;
    public DataState dataState = new DataState();

    public DerivedSourceState(Signal signal) {
        this.signal = signal;
    }

    /** Data computed from the derived signal, kept for redrawing until flushed. */
    public static class DataState {
        private Map data = new HashMap();

        public Object get(Object key) {
            return data.get(key);
        }

        public void put(Object key, Object value) {
            data.put(key, value);
        }

        public void flush() {
            data.clear();
        }
    }
}

/*
 * Keeps a process-wide map of saved state and persists it with Java serialization to the file
 * .RavenLiteState in the working directory. load replaces the map with the file's contents, and
 * save writes it back. The typed getters return the caller's default when a key is missing or
 * holds a value of another type. The map starts null, so load or save must run before put or any
 * getter.
 */
package app.raven;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Preferences {
    private static Map state;

    public static boolean save() {
        try {
            // Saving before any load writes an empty map instead of failing.
            if (state == null) state = new HashMap();
            FileOutputStream out = new FileOutputStream(".RavenLiteState");
            try {
                ObjectOutputStream s = new ObjectOutputStream(out);
                s.writeObject(state);
                s.flush();
            } finally {
                // Closes the file even when writing fails; the IOException then reaches the catch,
                // and save returns false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized boolean load() {
        try {
            FileInputStream in = new FileInputStream(".RavenLiteState");
            try {
                ObjectInputStream s = new ObjectInputStream(in);
                // The cast expects the file to hold a serialized Map, which is what save writes.
                state = (Map) s.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("Error loading .RavenLiteState\n" + e);
        } catch (IOException e) {
            System.out.println("Error loading .RavenLiteState\n" + e);
        }

        // After a failed read, a map from an earlier load is kept and true is returned; only a
        // failure with no map yet creates an empty one and returns false.
        if (state == null) {
            state = new HashMap();
            return false;
        }

        return true;
    }

    public static void put(String key, Object value) {
        state.put(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        Object b = state.get(key);

        // A missing key or a non-Boolean value gives def.
        if (b != null && b instanceof Boolean) {
            return ((Boolean) b).booleanValue();
        } else {
            return def;
        }
    }

    public static String get(String key, String def) {
        Object b = state.get(key);

        if (b != null && b instanceof String) {
            return (String) b;
        } else {
            return def;
        }
    }

    public static Object getObject(String key, Object def) {
        Object o = state.get(key);

        // Unlike the typed getters, this returns any non-null value, whatever its type.
        if (o == null) {
            return def;
        } else {
            return o;
        }
    }

    public static Object putBoolean(String key, boolean b) {
        // Returns the previous value for the key, or null if there was none.
        return state.put(key, new Boolean(b));
    }

    public static void setBoolean(String key, boolean b) {
        putBoolean(key, b);
    }

}

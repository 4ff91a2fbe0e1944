package app.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
 *  This cache is used to associate objects with keys and to track
 *  the references that are held to each cached object.
 */
public class ObjectCache {
    private Map valuesByKey;
    private Map entriesByValue;

    public ObjectCache() {
        clear();
    }

    // Clear the cache
    public void clear() {
        valuesByKey = new HashMap();
        entriesByValue = new HashMap();
    }

    // Get the object referred to by the given key, if
    //  any.
    public Object get(Object key) {
        Object result;

        Object theirKey = findKey(key);
        if (theirKey == null) {
            result = null;
        }
        else {
            result = valuesByKey.get(theirKey);
        }

        return result;
    }

    // Lookup the key (value in HashMap sense) in the
    //  valuesByKey map, and return the actual key
    //  that points to this
    private Object findKey(Object key) {
        Object result = null;
        Iterator itr = valuesByKey.keySet().iterator();
        while (itr.hasNext()) {
            Object theirKey = itr.next();
            if (theirKey.equals(key)) {
                result = theirKey;
                break;
            }
        }
        return result;
    }

    // Store a new value in this cache
    public void put(Object value, Object key) {
        if ((Entry)entriesByValue.get(value) != null) throw new IllegalArgumentException("Attempt to add duplicate object to object cache.");
        if (findKey(key) != null) throw new IllegalArgumentException("Attempt to add matching object to object cache.");
        valuesByKey.put(key, value);
        Set references = new HashSet();
        Entry entry = new Entry(key, references);
        entriesByValue.put(value, entry);
    }

    // Add the indicated reference to the entry for the 
    //  given value
    public void addReference(Object reference, Object value) {
        Entry entry = (Entry)entriesByValue.get(value);
        if (entry == null) throw new IllegalArgumentException("The specified object is not cached.");
        entry.references.add(reference);
    }

    // Remove the indicated reference from the entry for
    //  the given value.  Return true if no references to
    //  this entry remain; otherwise, false.
    public boolean removeReference(Object reference, Object value) {
        Entry entry = (Entry)entriesByValue.get(value);
        if (entry == null) return false;
        Set references = entry.references;
        if (!references.contains(reference)) return false;
        references.remove(reference);
        if (references.isEmpty()) {
            entriesByValue.remove(value);
            valuesByKey.remove(findKey(entry.key));
        }
        return references.isEmpty();
    }

    // Each object stored in the cache holds its
    //  associated key and the set of references
    //  that have not yet been removed
    private class Entry {
        public Object key;
        public Set references;
        Entry(Object key, Set references) {
            this.key = key;
            this.references = references;
        }
    }

}

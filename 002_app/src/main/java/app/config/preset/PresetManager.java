/*
 * Keeps one shared, lazily created instance that holds presets by name and string settings by key.
 * It also holds a two-level registry that maps an owner object to its own map of keys to preset
 * callbacks. store adds to an owner's map, creating both levels on first use. unregister empties
 * an owner's map and drops it.
 */
package app.config.preset;

import clo.brp.ui.FileChooser;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

public class PresetManager {
    private static PresetManager instance;

    private String presetFolder = "Presets";
    private Map presets = new HashMap();
    private Map settings = new HashMap();
    private Map entries;
    private JFileChooser fileChooser = new FileChooser();

    public static PresetManager getInstance() {
        if (instance == null) instance = new PresetManager();
        return instance;
    }

    private PresetManager() {}
    
    
    public void addPreset(Preset preset) {
        String name = preset.getName();
        // A preset with the same name replaces the earlier one.
        presets.put(name, preset);
    }
    
    public void putSetting(String key, String value) {
        settings.put(key, value);
    }
    
    public void store(Object p, Object key, Preset callback) {
        // The registry is created on the first store, so an unregister before any store returns
        // early.
        if (entries == null) entries = new HashMap();

        Map actions;
        if (entries.containsKey(p)) {
            actions = (Map) entries.get(p);
        } else {
            actions = new HashMap();
            entries.put(p, actions);
        }
        // A second store with the same owner and key replaces the earlier callback.
        actions.put(key, callback);
    }
    
    
    public void unregister(Object op) {
        if (entries == null) return;

        if (entries.containsKey(op)) {
            Map map = (Map) entries.get(op);
            map.clear();
            entries.remove(op);
        }
    }        

}

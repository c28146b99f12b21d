/*
 * Holds named effect settings in memory, seeded with six built-in presets when the library is
 * constructed.
 */
package io.brideria.proccessing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores and manages photo manipulation configurations.
 */
public class PresetLibrary {

    private final Map<String, EffectState> presets = new HashMap<>();

    public PresetLibrary() {
        // Load some "Factory" defaults
        presets.put("Natural", new EffectState(false, 100, false, 20, 40, 0, 0, 100, 0, 0, 100, false));
        presets.put("Vivid", new EffectState(true, 100, false, 15, 30, 10, 5, 130, 0, 0, 120, true));
        presets.put("Portrait", new EffectState(true, 80, true, 40, 50, -5, 10, 95, 10, -5, 90, false));
        presets.put("Low Light", new EffectState(true, 100, true, 60, 70, 0, 0, 110, 20, -10, 80, false));
        presets.put("High Contrast", new EffectState(false, 100, false, 25, 35, 0, 0, 120, -20, 20, 130, true));
        presets.put("Cinematic", new EffectState(true, 70, true, 30, 45, -15, -5, 90, -10, 5, 110, false));
    }

    /**
     * A name already in use is overwritten, whether it belongs to a built-in preset or not.
     */
    public void savePreset(String name, EffectState state) {
        presets.put(name, state);
    }

    /**
     * An unknown name returns null.
     */
    public EffectState get(String name) {
        return presets.get(name);
    }

    /**
     * Names come back in the map's iteration order, which need not match the order they were
     * added.
     */
    public String[] getPresetNames() {
        return presets.keySet().toArray(new String[0]);
    }
}

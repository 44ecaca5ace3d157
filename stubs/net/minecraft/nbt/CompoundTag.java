// Stand-in for Minecraft's CompoundTag (stubs/): named values a block entity saves.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * getDouble reads only stored doubles, where Minecraft reads any numeric tag as a double.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Double d ? d : 0.0;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }
}

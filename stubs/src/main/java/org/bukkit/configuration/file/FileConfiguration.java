// Stand-in for Bukkit.
package org.bukkit.configuration.file;

import java.util.*;

public class FileConfiguration {
    private final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Unlike Bukkit, built from a parsed map flattened into dotted-path keys.
     */
    protected FileConfiguration(Map<?, ?> root) { put("", root); }
    private void put(String prefix, Map<?, ?> map) {
        if (map != null) for (Map.Entry<?, ?> e : map.entrySet()) { values.put(prefix + e.getKey(), e.getValue()); if (e.getValue() instanceof Map) put(prefix + e.getKey() + ".", (Map<?, ?>) e.getValue()); }
    }
    public String getString(String path, String def) { Object v = values.get(path); return v == null ? def : String.valueOf(v); }
    public int getInt(String path, int def) { Object v = values.get(path); return v instanceof Number ? ((Number) v).intValue() : def; }
}

/*
 * Loads each .yml file in the plugin's lang folder, keyed by file name without case, and turns
 * message keys into colour-coded text. A lookup tries the requested language, then the configured
 * default-language, then returns the key itself; format then fills {0}, {1} and so on from its
 * arguments in order.
 */
package com.fendario.warehouse;

import java.io.File;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.*;

public final class LanguageManager {
    private final FendaRioWarehouse plugin;
    private final TreeMap<String, FileConfiguration> files = new TreeMap<String, FileConfiguration>(String.CASE_INSENSITIVE_ORDER);

    public LanguageManager(FendaRioWarehouse plugin) { this.plugin = plugin; reload(); }
    public void reload() {
        File folder = new File(plugin.getDataFolder(), "lang"); files.clear();
        // Bundled files are copied only when missing, so edited copies on disk survive each
        // reload.
        for (String bundled : new String[] {"en_US", "zh_CN"}) if (!new File(folder, bundled + ".yml").exists()) plugin.saveResource("lang/" + bundled + ".yml", false);
        for (File file : folder.listFiles()) if (file.getName().endsWith(".yml")) files.put(file.getName().replace(".yml", ""), YamlConfiguration.loadConfiguration(file));
    }
    public boolean supports(String code) { return files.containsKey(code); }
    /**
     * Returns the loaded spelling: "EN_us" gives "en_US" when that file exists; unknown codes come
     * back unchanged.
     */
    public String canonical(String code) { return supports(code) ? files.ceilingKey(code) : code; }
    public String text(String lang, String key) {
        String value = raw(lang, key); if (value == null) value = raw(plugin.getConfig().getString("default-language", "en_US"), key);
        return ChatColor.translateAlternateColorCodes('&', value == null ? key : value);
    }
    public String format(String lang, String key, Object... values) { String text = text(lang, key); for (int i = 0; i < values.length; i++) text = text.replace("{" + i + "}", String.valueOf(values[i])); return text; }
    private String raw(String lang, String key) { FileConfiguration file = files.get(lang); return file == null ? null : file.getString(key, null); }
}

// Stand-in for Bukkit.
package org.bukkit.plugin;

import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile extends FileConfiguration {
    private PluginDescriptionFile(Map<?, ?> yaml) { super(yaml); }
    /**
     * Bukkit's class neither extends FileConfiguration nor has this read method.
     */
    public static PluginDescriptionFile read() { return new PluginDescriptionFile(new Yaml().load(PluginDescriptionFile.class.getClassLoader().getResourceAsStream("plugin.yml"))); }
    public String getName() { return getString("name", null); }
    public String getVersion() { return getString("version", null); }
}

// Stand-in for Bukkit.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> root) { super(root); }
    public static YamlConfiguration loadConfiguration(File file) {
        // Malformed YAML throws here; Bukkit logs it and returns empty.
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) { return new YamlConfiguration(new Yaml().load(in)); } catch (IOException e) { return new YamlConfiguration(null); }
    }
}

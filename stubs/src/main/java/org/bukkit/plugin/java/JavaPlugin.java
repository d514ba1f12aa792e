// Stand-in for Bukkit.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = PluginDescriptionFile.read();
    private final File dataFolder = new File(Bukkit.getServer().pluginsFolder, description.getName());
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private FileConfiguration config;

    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return Logger.getLogger(description.getName()); }
    public Command getCommand(String name) { return description.getString("commands." + name, null) == null ? null : commands.computeIfAbsent(name, n -> new Command()); }
    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
    /**
     * No jar defaults are attached, so keys missing on disk give the caller's fallback; Bukkit
     * would use the bundled config.yml.
     */
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path); target.getParentFile().mkdirs();
        if (replace) target.delete();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) { if (!target.exists()) Files.copy(in, target.toPath()); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}

// Stand-in for Bukkit.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

/** Also the plug-in manager, and the scheduler whose tasks tick() runs. */
public class Server {
    public final File pluginsFolder;
    public final Map<String, Player> players = new LinkedHashMap<String, Player>();
    public final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    public final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { System.out.println("[Console] " + ChatColor.stripColor(message)); }
    };

    public Server(File pluginsFolder) { this.pluginsFolder = pluginsFolder; }
    public Server getPluginManager() { return this; }
    public JavaPlugin load() throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName(PluginDescriptionFile.read().getString("main", null)).newInstance();
        plugins.put(plugin.getDescription().getName(), plugin); plugin.onEnable(); return plugin;
    }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    /**
     * Clears every listener and task, while Bukkit removes only this plugin's.
     */
    public void disablePlugin(Plugin plugin) { if (plugins.values().remove(plugin)) { plugin.onDisable(); listeners.clear(); tasks.clear(); } }
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<Listener>(listeners)) for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                // A throwing handler stops the call here; Bukkit logs it and continues.
                try { m.invoke(listener, event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e.getCause()); }
            }
    }
    public void runTask(Plugin plugin, Runnable task) { tasks.add(task); }
    public void tick() { List<Runnable> due = new ArrayList<Runnable>(tasks); tasks.clear(); due.forEach(Runnable::run); }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        for (Plugin p : plugins.values()) {
            Command command = p instanceof JavaPlugin ? ((JavaPlugin) p).getCommand(words[0]) : null;
            // A command with no executor set is skipped here; in Bukkit the plugin itself handles
            // it.
            if (command != null && command.executor != null) { command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)); return; }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }
}

// Stand-in for Bukkit.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.inventory.*;

public final class Bukkit {
    private static Server server;
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static Server getPluginManager() { return server; }
    public static Server getScheduler() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    /**
     * Case-sensitive here; Bukkit's getPlayerExact ignores case.
     */
    public static Player getPlayerExact(String name) { return server.players.get(name); }
    public static Player getPlayer(UUID id) { for (Player p : server.players.values()) if (p.getUniqueId().equals(id)) return p; return null; }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
}

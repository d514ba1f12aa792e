// Stand-in for Bukkit.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    /**
     * Only prints; no item entity is spawned.
     */
    public void dropItemNaturally(Location location, ItemStack item) { System.out.println("[World] " + ChatColor.stripColor(item.toString()) + " dropped at " + location); }
}

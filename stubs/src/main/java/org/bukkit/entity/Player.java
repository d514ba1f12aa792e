// Stand-in for Bukkit.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

/** Has only the permissions given at join; the id comes from the name as offline. */
public class Player implements CommandSender, OfflinePlayer {
    private final String name; private final UUID id; private final Set<String> permissions;
    public final List<String> messages = new ArrayList<String>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView crafting = new InventoryView(this, new Inventory(null, 5, "Crafting"), inventory);
    private InventoryView view = crafting; private ItemStack cursor;

    public Player(String name, String... permissions) { this.name = name; id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); this.permissions = new HashSet<String>(Arrays.asList(permissions)); }
    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void sendMessage(String message) { messages.add(message); System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
    public World getWorld() { return new World(); }
    public Location getLocation() { return new Location(name); }
    public InventoryView getOpenInventory() { return view; }
    /**
     * Swapping views here fires no close event for the previous one, unlike Bukkit.
     */
    public void openInventory(Inventory inv) { view = new InventoryView(this, inv, inventory); }
    /**
     * The close event fires after the view is reset, so handlers see the crafting view as open; in
     * Bukkit it fires first.
     */
    public void closeInventory() { InventoryView old = view; view = crafting; if (old != crafting) Bukkit.getServer().callEvent(new InventoryCloseEvent(old)); }
}

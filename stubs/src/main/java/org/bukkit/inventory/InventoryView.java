// Stand-in for Bukkit.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player; private final Inventory top, bottom;
    public InventoryView(Player player, Inventory top, Inventory bottom) { this.player = player; this.top = top; this.bottom = bottom; }
    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    /**
     * Raw bottom slots map in order here; Bukkit places the hotbar last.
     */
    public ItemStack getItem(int raw) { return raw < top.getSize() ? top.getItem(raw) : bottom.getItem(raw - top.getSize()); }
    public void setItem(int raw, ItemStack item) { if (raw < top.getSize()) top.setItem(raw, item); else bottom.setItem(raw - top.getSize(), item); }
}

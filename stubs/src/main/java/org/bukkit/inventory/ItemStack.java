// Stand-in for Bukkit.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable {
    private final Material type; private int amount; private short durability; private ItemMeta meta;
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setDurability(short durability) { this.durability = durability; }
    /**
     * Gives the stored meta, not a copy as Bukkit does.
     */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && durability == other.durability && Objects.equals(meta, other.meta); }
    /**
     * Copies share one meta object, unlike Bukkit.
     */
    public ItemStack clone() { ItemStack copy = new ItemStack(type, amount); copy.durability = durability; copy.meta = meta; return copy; }
    public String toString() { return type + " x" + amount + (meta == null ? "" : " " + meta); }
}

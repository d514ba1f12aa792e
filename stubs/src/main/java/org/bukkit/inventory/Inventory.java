// Stand-in for Bukkit.
package org.bukkit.inventory;

public class Inventory {
    public final String title;
    private final InventoryHolder holder; private final ItemStack[] items;
    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.title = title; items = new ItemStack[size]; }
    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    /**
     * Longer arrays are cut here and shorter ones throw; Bukkit does the reverse.
     */
    public void setContents(ItemStack[] contents) { System.arraycopy(contents, 0, items, 0, items.length); }
}

/*
 * Makes owner-bound voucher items and counts or removes them from a player's inventory. A voucher
 * is matched only by the voucher.material type and a lore line of the owner's UUID after a dark
 * grey code, which create writes and bound looks for; changing either stops existing vouchers
 * matching.
 */
package com.fendario.warehouse;

import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

public final class VoucherManager {
    private final FendaRioWarehouse plugin;
    private final Material material;

    public VoucherManager(FendaRioWarehouse plugin) {
        this.plugin = plugin; material = Material.matchMaterial(plugin.getConfig().getString("voucher.material", "PAPER"));
        // A bad material thus fails when the manager is built, not at voucher creation.
        if (material == null || !material.isItem()) throw new IllegalArgumentException("voucher.material is no item");
    }
    public ItemStack create(UUID owner, String lang) {
        ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.languages().text(lang, "voucher_name")); meta.setLore(Arrays.asList(plugin.languages().text(lang, "voucher_lore"), ChatColor.DARK_GRAY + owner.toString()));
        item.setItemMeta(meta); return item;
    }
    public int count(Player player, UUID owner) { int n = 0; for (ItemStack item : player.getInventory().getContents()) if (bound(item, owner)) n += item.getAmount(); return n; }
    public void consume(Player player, UUID owner, int amount) {
        Inventory inv = player.getInventory();
        // Lowest slots go first: amount 5 over stacks of 3 and 4 empties the first and leaves 2;
        // holding fewer just takes all.
        for (int i = 0; i < inv.getSize() && amount > 0; i++) {
            ItemStack item = inv.getItem(i); if (!bound(item, owner)) continue;
            int take = Math.min(amount, item.getAmount()); amount -= take; item.setAmount(item.getAmount() - take); inv.setItem(i, item.getAmount() == 0 ? null : item);
        }
    }
    private boolean bound(ItemStack item, UUID owner) { List<String> lore = item == null || item.getType() != material ? null : item.getItemMeta().getLore(); return lore != null && lore.contains(ChatColor.DARK_GRAY + owner.toString()); }
}

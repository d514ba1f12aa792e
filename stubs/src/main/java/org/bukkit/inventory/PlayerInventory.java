// Stand-in for Bukkit.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(null, 36, "Inventory"); }
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> rest = new HashMap<Integer, ItemStack>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack left = stacks[n].clone();
            for (int pass = 0; pass < 2; pass++) for (int i = 0; i < getSize() && left.getAmount() > 0; i++) {
                if (pass == 1 && getItem(i) == null) { setItem(i, left.clone()); getItem(i).setAmount(0); }
                // Every material stacks to 64 here; Bukkit uses each item's own limit.
                ItemStack slot = getItem(i); int put = slot != null && slot.isSimilar(left) ? Math.min(left.getAmount(), 64 - slot.getAmount()) : 0;
                if (put > 0) { slot.setAmount(slot.getAmount() + put); left.setAmount(left.getAmount() - put); }
            }
            if (left.getAmount() > 0) rest.put(n, left);
        }
        return rest;
    }
}

// Stand-in for Bukkit.
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public abstract class InventoryEvent {
    /**
     * Unlike Bukkit, close events here can be cancelled too.
     */
    private final InventoryView view; private boolean cancelled;
    protected InventoryEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}

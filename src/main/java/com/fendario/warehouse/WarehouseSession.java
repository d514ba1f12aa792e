/*
 * Holds one owner's open warehouse in memory: decoded items, level, language, view state and the
 * store revision it was read at.
 */
package com.fendario.warehouse;

import java.io.IOException;
import java.util.UUID;

import org.bukkit.inventory.*;

final class WarehouseSession {
    final UUID owner; int level; String language; ItemStack[] items; long revision; boolean dirty; int page = 1; boolean upgradeView; Inventory inventory;
    WarehouseSession(UUID owner, int level, String language, String items, long revision) throws IOException, ClassNotFoundException { this.owner = owner; this.level = level; this.language = language; this.items = ItemCodec.decode(items); this.revision = revision; }
    int capacity() { return FendaRioWarehouse.capacityFor(level); }
    /**
     * Rounds up to 45-slot pages: capacity 46 gives 2.
     */
    int pages() { return (capacity() + 44) / 45; }
}

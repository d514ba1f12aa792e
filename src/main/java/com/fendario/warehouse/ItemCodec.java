/*
 * Turns a slot array into one text value and back for the store; decode always returns
 * FendaRioWarehouse.MAX_CAPACITY slots, whatever length was encoded.
 */
package com.fendario.warehouse;

import java.io.*;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.*;

/** Base64 of each filled slot's index and item, then -1; "" is empty. */
final class ItemCodec {
    static String encode(ItemStack[] items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The -1 marker is written even when every slot is null, so such arrays encode to
        // non-empty text that decodes to all nulls.
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) { for (int i = 0; i < items.length; i++) if (items[i] != null) { out.writeInt(i); out.writeObject(items[i]); } out.writeInt(-1); }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    static ItemStack[] decode(String data) throws IOException, ClassNotFoundException {
        ItemStack[] items = new ItemStack[FendaRioWarehouse.MAX_CAPACITY]; if (data.isEmpty()) return items;
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) { for (int i = in.readInt(); i >= 0; i = in.readInt()) items[i] = (ItemStack) in.readObject(); }
        return items;
    }
}

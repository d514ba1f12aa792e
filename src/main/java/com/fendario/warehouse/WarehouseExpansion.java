/*
 * Answers warehouse PlaceholderAPI requests from the plugin's per-player Stats.
 */
package com.fendario.warehouse;

import java.util.Arrays;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class WarehouseExpansion extends PlaceholderExpansion {
    private final FendaRioWarehouse plugin;

    public WarehouseExpansion(FendaRioWarehouse plugin) { this.plugin = plugin; }
    public String getIdentifier() { return "warehouse"; }
    public String getAuthor() { return "FendaRio"; }
    public String getVersion() { return plugin.getDescription().getVersion(); }
    public String onRequest(OfflinePlayer player, String params) {
        FendaRioWarehouse.Stats s = player == null ? null : plugin.stats(player.getUniqueId());
        // max_level alone answers without player or stats, using the plugin-wide maximum.
        if (params.equals("max_level")) return String.valueOf(s == null ? plugin.maxLevel() : s.maxLevel);
        int index = Arrays.asList("level", "capacity", "used", "pages").indexOf(params);
        // Position in the list picks the field, e.g. "used" is 2 and gives s.used; unknown names
        // give null, known ones without stats an empty string.
        return index < 0 ? null : s == null ? "" : String.valueOf(new int[] {s.level, s.capacity, s.used, s.pages}[index]);
    }
}

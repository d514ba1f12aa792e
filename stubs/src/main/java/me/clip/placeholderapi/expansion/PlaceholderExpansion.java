// Stand-in for PlaceholderAPI.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public String onRequest(OfflinePlayer player, String params) { return null; }
    /**
     * Unlike the library, registering skips the canRegister check.
     */
    public boolean register() { return PlaceholderAPI.expansions.putIfAbsent(getIdentifier(), this) == null; }
    public boolean unregister() { return PlaceholderAPI.expansions.remove(getIdentifier(), this); }
}

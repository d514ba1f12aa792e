// Stand-in for PlaceholderAPI.
package me.clip.placeholderapi;

import java.util.*;
import java.util.regex.*;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    /**
     * The library keeps expansions in its expansion manager, not a public static map.
     */
    public static final Map<String, PlaceholderExpansion> expansions = new HashMap<String, PlaceholderExpansion>();
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = Pattern.compile("%([^%_]+)_([^%]+)%").matcher(text); StringBuffer out = new StringBuffer();
        while (m.find()) {
            PlaceholderExpansion e = expansions.get(m.group(1)); String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}

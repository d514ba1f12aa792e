// Stand-in for Bukkit.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_GRAY('8'), GOLD('6'), RED('c'), YELLOW('e');
    private final char code;
    ChatColor(char code) { this.code = code; }
    public String toString() { return "\u00a7" + code; }
    /**
     * Only lowercase codes convert here; Bukkit also accepts uppercase.
     */
    public static String translateAlternateColorCodes(char alt, String text) { return text.replaceAll(alt + "([0-9a-fk-or])", "\u00a7$1"); }
    public static String stripColor(String text) { return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}

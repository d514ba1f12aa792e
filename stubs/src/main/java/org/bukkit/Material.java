// Stand-in for Bukkit.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, WATER, DIRT, DIAMOND, PAPER, ARROW, BOOK, NETHER_STAR, BARRIER, EXPERIENCE_BOTTLE, BLACK_STAINED_GLASS_PANE;
    public boolean isItem() { return this != AIR && this != WATER; }
    /**
     * Unlike Bukkit, no minecraft: prefix or space handling.
     */
    public static Material matchMaterial(String name) { try { return valueOf(name.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return null; } }
}

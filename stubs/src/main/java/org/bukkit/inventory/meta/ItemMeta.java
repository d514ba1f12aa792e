// Stand-in for Bukkit.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike Bukkit's ItemMeta interface, equality here compares only the display name and lore.
 */
public class ItemMeta implements Serializable {
    private String displayName; private List<String> lore;
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore; }
    public boolean equals(Object o) { return o instanceof ItemMeta && toString().equals(o.toString()); }
    public int hashCode() { return toString().hashCode(); }
    public String toString() { return "'" + displayName + "'" + (lore == null ? "" : " " + lore); }
}

// Stand-in for Bukkit.
package org.bukkit.event.inventory;

/**
 * Only five of Bukkit's click types exist in this stub.
 */
public enum ClickType { LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, DOUBLE_CLICK }

// Stand-in for Bukkit.
package org.bukkit;

public class Location {
    private final String player;
    /**
     * Holds only a player name, unlike Bukkit's world and coordinates.
     */
    public Location(String player) { this.player = player; }
    public String toString() { return player + "'s feet"; }
}

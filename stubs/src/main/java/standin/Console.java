// Stand-in for a Bukkit server's console: starts the plug-in and plays its players from standard input.
package standin;

import java.io.*;
import java.util.*;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

public final class Console {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins")); Bukkit.setServer(server);
        server.plugins.put("PlaceholderAPI", new Plugin() {}); Plugin plugin = server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) run(server, line.trim());
        server.disablePlugin(plugin);
    }

    public static void run(Server server, String line) {
        String[] w = line.split(" +"); Player p = w.length < 2 ? null : server.players.get(w[1].startsWith("/") ? w[0] : w[1]);
        try {
            if (p != null && w[1].startsWith("/")) server.dispatchCommand(p, line.substring(line.indexOf('/') + 1));
            else if (w[0].equals("join")) server.players.put(w[1], new Player(w[1], Arrays.copyOfRange(w, 2, w.length)));
            else if (p == null) server.dispatchCommand(server.console, line);
            else act(server, p, w, line, p.getOpenInventory(), p.getItemOnCursor());
        } catch (RuntimeException e) { System.out.println("[Console] failed: " + e); }
        server.tick();
    }

    private static void act(Server server, Player p, String[] w, String line, InventoryView view, ItemStack cursor) {
        switch (w[0]) {
            case "click":
                int raw = Integer.parseInt(w[2]); InventoryClickEvent click = new InventoryClickEvent(view, raw, ClickType.valueOf(w.length > 3 ? w[3].toUpperCase() : "LEFT"));
                // Any uncancelled click simply swaps cursor and slot whatever the click type,
                // whereas a server sends shift-clicked items to the other inventory and gathers
                // matching items on double-click.
                server.callEvent(click); if (!click.isCancelled() && raw >= 0) { p.setItemOnCursor(view.getItem(raw)); view.setItem(raw, cursor); }
                break;
            case "drag":
                Integer[] slots = Arrays.stream(w, 2, w.length).map(Integer::valueOf).toArray(Integer[]::new); InventoryDragEvent drag = new InventoryDragEvent(view, new HashSet<Integer>(Arrays.asList(slots)));
                server.callEvent(drag); if (drag.isCancelled() || cursor == null || cursor.getAmount() < slots.length) break;
                int each = cursor.getAmount() / slots.length;
                // Only empty slots get a share, so matching stacks are never topped up as a server
                // would.
                for (int s : slots) if (view.getItem(s) == null) { ItemStack put = cursor.clone(); put.setAmount(each); view.setItem(s, put); cursor.setAmount(cursor.getAmount() - each); }
                if (cursor.getAmount() == 0) p.setItemOnCursor(null);
                break;
            case "cursor": p.setItemOnCursor(new ItemStack(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3]))); break;
            case "papi": p.sendMessage(PlaceholderAPI.setPlaceholders(p, line.split(" ", 3)[2])); break;
            case "close": p.closeInventory(); break;
            case "quit": server.callEvent(new PlayerQuitEvent(p)); server.players.remove(w[1]); break;
            case "show":
                int top = view.getTopInventory().getSize();
                System.out.println("[show] " + ChatColor.stripColor(view.getTopInventory().title) + ", cursor " + cursor);
                for (int i = 0; i < top + 36; i++) if (view.getItem(i) != null) System.out.println("  " + i + ": " + ChatColor.stripColor(view.getItem(i).toString()));
                break;
            default: server.dispatchCommand(server.console, line);
        }
    }
}

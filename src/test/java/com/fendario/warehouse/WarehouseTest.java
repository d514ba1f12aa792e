/*
 * Drives the warehouse plug-in through a simulated server in a per-test temporary folder, sending
 * actions as console lines and checking Alice's latest chat message, her open view, placeholders
 * and the store. Calling stop then start mid-test rebuilds the shared server, plugin and alice
 * fields, which is how tests check that data survives a restart.
 */
package com.fendario.warehouse;

import static org.junit.jupiter.api.Assertions.*;
import static org.bukkit.Material.*;

import com.fendario.warehouse.storage.*;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.UUID;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

class WarehouseTest {
    @TempDir File dir;
    Server server; FendaRioWarehouse plugin; Player alice;

    @BeforeEach void start() throws Exception {
        server = new Server(dir); Bukkit.setServer(server); server.plugins.put("PlaceholderAPI", new Plugin() {});
        plugin = (FendaRioWarehouse) server.load(); run("join Alice icelemonwarehouse.use icelemonwarehouse.upgrade");
    }
    @AfterEach void stop() { server.disablePlugin(plugin); }
    /**
     * A quitting Alice leaves the player map, so the old object is kept for reading her messages;
     * null means she has none.
     */
    String run(String... lines) { for (String line : lines) Console.run(server, line); alice = server.players.getOrDefault("Alice", alice); return alice.messages.isEmpty() ? null : alice.messages.get(alice.messages.size() - 1); }
    Material slot(int raw) { ItemStack item = alice.getOpenInventory().getItem(raw); return item == null ? null : item.getType(); }
    void write(String file, String text) throws Exception { Files.write(new File(dir, "FendaRioWarehouse/" + file).toPath(), text.getBytes("UTF-8")); }

    @Test void enablesAndDisablesAlsoOnBadVoucherMaterial() throws Exception {
        assertSame(plugin, plugin.getCommand("warehouse").executor); assertTrue(new File(dir, "FendaRioWarehouse/lang/zh_CN.yml").exists());
        // Disabling must unregister the expansion, and WATER as voucher material must keep the
        // plug-in from enabling.
        stop(); assertTrue(PlaceholderAPI.expansions.isEmpty()); write("config.yml", "voucher: {material: WATER}"); start(); assertNull(server.getPlugin("FendaRioWarehouse"));
    }
    @Test void storesItemsButNotInLockedOrControlSlots() throws Exception {
        run("Alice /warehouse"); assertEquals(BLACK_STAINED_GLASS_PANE, slot(27));
        run("cursor Alice DIAMOND 1", "click Alice 0", "cursor Alice DIRT 2", "click Alice 30", "click Alice 3 SHIFT_LEFT", "click Alice 3 DOUBLE_CLICK", "drag Alice 3 45");
        assertEquals("§cEmpty your cursor first.", run("Alice /warehouse", "drag Alice 1 2", "quit Alice"));
        java.lang.reflect.Field field = FendaRioWarehouse.class.getDeclaredField("sessions"); field.setAccessible(true); assertEquals("{}", "" + field.get(plugin));
        // The previous plug-in was never disabled, so its expansion is still mapped and the new
        // one's putIfAbsent register would fail.
        PlaceholderAPI.expansions.clear(); start();
        run("Alice /warehouse", "cursor Alice PAPER 1", "click Alice 4"); stop(); start(); run("Alice /warehouse");
        assertEquals(DIAMOND, slot(0)); assertEquals(DIRT, slot(2)); assertNull(slot(3)); assertEquals(PAPER, slot(4));
        // Used 4 is DIAMOND, PAPER and the drag's 2 / 2 = 1 DIRT in each of slots 1 and 2, so the
        // moves aimed at slots 3, 30 and 45 stored nothing.
        assertEquals("§7Level 1, capacity 27, used 4", run("Alice /warehouse info"));
    }
    @Test void turnsPagesFromLevelFourAndCountsThemInPlaceholders() {
        // Capacity 54 leaves 54 - 45 = 9 slots on page two, so slot 9 there is locked; 51 turns
        // forward and 47 back.
        run("warehouse setlevel Alice 4", "Alice /warehouse", "click Alice 51", "cursor Alice DIAMOND 1", "click Alice 0"); assertEquals(BLACK_STAINED_GLASS_PANE, slot(9));
        run("click Alice 47"); assertNull(slot(0)); run("click Alice 51"); assertEquals(DIAMOND, slot(0));
        // The unknown placeholder stays as typed since the expansion answers null for x.
        assertEquals("4 54 1 2 1000 %warehouse_x%", run("papi Alice %warehouse_level% %warehouse_capacity% %warehouse_used% %warehouse_pages% %warehouse_max_level% %warehouse_x%"));
    }
    @Test void setsLevelOnlyUpwardsWithinMaxLevel() {
        run("Alice /warehouse", "warehouse setlevel Bob 5");
        // Only 3 takes: 2 and 0 would lower the level, x is no number, and 1001 exceeds the
        // maximum of 1000.
        for (String level : "3 2 0 x 1001".split(" ")) run("warehouse setlevel Alice " + level);
        assertNull(slot(27)); assertEquals("§7Level 3, capacity 45, used 0", run("Alice /warehouse info"));
    }
    @Test void upgradesWithOwnVouchersOnly() {
        run("join Bob", "warehouse give Bob 2"); alice.getInventory().addItem(server.players.get("Bob").getInventory().getItem(0));
        assertEquals("§cYou need 1 of your own vouchers.", run("Alice /warehouse upgrade", "click Alice 11"));
        // Bob's 2 plus her own 2, less the one voucher spent, leaves 3 over slots 0 and 1.
        assertEquals("§aUpgraded to level 2.", run("warehouse give Alice 2", "click Alice 11")); assertEquals(3, alice.getInventory().getItem(0).getAmount() + alice.getInventory().getItem(1).getAmount());
    }
    @Test void switchesLanguageWithFallback() throws Exception {
        assertEquals("§e/warehouse lang <en_US|zh_CN>", run("Alice /warehouse lang xx")); run("Alice /warehouse lang zh_cn"); stop(); start();
        write("lang/zh_CN.yml", "info: '{0}'"); run("warehouse reload");
        // Only info is in zh_CN.yml, where {0} gives level 1; the English No permission reply
        // shows the fallback, and an unknown key returns itself.
        assertEquals("1", run("Alice /warehouse info")); assertEquals("§cNo permission.", run("Alice /warehouse reload")); assertEquals("missing", plugin.languages().text("zh_CN", "missing"));
    }
    @Test void storeRefusesStaleRevision() throws Exception {
        WarehouseStore store = new WarehouseStore(dir, plugin.getConfig()); store.initialize(); UUID id = UUID.randomUUID();
        // Save returns the new revision: the inner save from 0 gives 1, the outer from 1 gives 2,
        // leaving 0 and 1 stale.
        assertEquals(2, store.save(id, new StoredWarehouse(1, "en", "", store.save(id, new StoredWarehouse(1, "en", "", 0)))));
        for (long stale : new long[] {0, 1}) assertThrows(SQLException.class, () -> store.save(id, new StoredWarehouse(1, "en", "", stale)));
    }
}

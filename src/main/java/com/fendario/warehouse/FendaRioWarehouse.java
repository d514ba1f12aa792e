/*
 * Runs a per-player paged storage chest inside the server, opened and administered through one
 * command and driven by inventory events. A player's warehouse is loaded once from WarehouseStore
 * into a cached WarehouseSession and edited through a 54-slot view of 45 storage slots plus a
 * control row, or through a 27-slot upgrade view. Every storage view is copied back into the
 * session's item array ("captured"), usually one tick after a click or drag, and written to the
 * store on page change, upgrade, close, quit and disable. Each change also republishes an
 * immutable Stats snapshot that the optional PlaceholderAPI expansion reads.
 */
package com.fendario.warehouse;

import com.fendario.warehouse.storage.StoredWarehouse;
import com.fendario.warehouse.storage.WarehouseStore;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class FendaRioWarehouse extends JavaPlugin implements Listener {

    /**
     * Capacity grows by 9 slots per level from 27, so level 1000 gives 27 + 999 * 9 = 9018, the
     * value of MAX_CAPACITY.
     */
    public static final int MAX_LEVEL = 1000;
    public static final int MAX_CAPACITY = 9018;
    /**
     * Loaded sessions keyed by owner, touched only from event handlers, commands and scheduled
     * tasks.
     */
    private final Map<UUID, WarehouseSession> sessions = new HashMap<UUID, WarehouseSession>();
    /**
     * Stats snapshots are read through stats(UUID); the concurrent map and the volatile
     * publishedMaxLevel let reads from other threads see whole snapshots.
     */
    private final Map<UUID, Stats> stats = new ConcurrentHashMap<UUID, Stats>();
    private WarehouseStore store;
    private LanguageManager languages;
    private VoucherManager vouchers;
    private Material glass;
    private Material experience;
    private WarehouseExpansion expansion;

    /**
     * Storage must start first because every later step and every command relies on it; a failure
     * there or in voucher configuration disables the plugin before any listener or command is
     * registered.
     */
    public void onEnable() {
        saveDefaultConfig();
        try {
            store = new WarehouseStore(getDataFolder(), getConfig());
            store.initialize();
        } catch (Exception exception) {
            getLogger().log(Level.SEVERE, "Warehouse storage initialization failed", exception);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        languages = new LanguageManager(this);
        publishedMaxLevel = configuredMax();
        try {
            vouchers = new VoucherManager(this);
        } catch (RuntimeException exception) {
            getLogger().log(Level.SEVERE, "Invalid voucher configuration", exception);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Prefers the modern material name and falls back to the legacy one, so the same build
        // works on servers with either naming.
        glass = material("BLACK_STAINED_GLASS_PANE", "STAINED_GLASS_PANE");
        experience = material("EXPERIENCE_BOTTLE", "EXP_BOTTLE");
        Bukkit.getPluginManager().registerEvents(this, this);
        if (getCommand("warehouse") != null) getCommand("warehouse").setExecutor(this);
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            expansion = new WarehouseExpansion(this);
            expansion.register();
        }
    }

    /**
     * Open storage views are captured before closing so on-screen edits reach the session, then
     * every dirty session is saved before the store is closed.
     */
    public void onDisable() {
        if (expansion != null) expansion.unregister();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Inventory top = player.getOpenInventory().getTopInventory();
            if (top.getHolder() instanceof WarehouseHolder) {
                WarehouseHolder h = (WarehouseHolder) top.getHolder();
                if (h.view == View.STORAGE) capture(top, h);
                player.closeInventory();
            }
        }
        for (WarehouseSession session : sessions.values()) if (session.dirty) save(session);
        if (store != null) {
            try {
                store.close();
            } catch (SQLException exception) {
                getLogger().log(Level.SEVERE, "Failed to close warehouse storage", exception);
            }
        }
    }
    /**
     * Material.valueOf throws if neither name exists, which makes onEnable fail on such a server.
     */
    private Material material(String modern, String legacy) {
        Material value = Material.matchMaterial(modern);
        return value == null ? Material.valueOf(legacy) : value;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Uses the cached session's language only when the sender is a player with a loaded
        // session; consoles and players without one get the configured default, which falls back
        // to en_US.
        String lang = sender instanceof Player && sessions.containsKey(((Player) sender).getUniqueId())
                ? sessions.get(((Player) sender).getUniqueId()).language : getConfig().getString("default-language", "en_US");
        if (args.length == 0 || args[0].equalsIgnoreCase("open")) {
            if (!(sender instanceof Player)) { msg(sender, lang, "players_only"); return true; }
            Player player = (Player) sender;
            if (!player.hasPermission("icelemonwarehouse.use") && !player.hasPermission("icelemonwarehouse.admin")) {
                msg(sender, lang, "no_permission"); return true;
            }
            open(player); return true;
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // lang and info need the use or admin permission; give, setlevel and reload check admin
        // themselves through admin().
        if (sender instanceof Player && (sub.equals("lang") || sub.equals("info")) && !allowed((Player) sender)) {
            msg(sender, lang, "no_permission"); return true;
        }
        if (sub.equals("upgrade")) {
            if (!(sender instanceof Player)) { msg(sender, lang, "players_only"); return true; }
            Player p = (Player) sender;
            if (!allowed(p)) { msg(p, lang, "no_permission"); return true; }
            openUpgrade(p); return true;
        }
        if (sub.equals("lang")) return languageCommand(sender, args, lang);
        if (sub.equals("info")) {
            if (!(sender instanceof Player)) { msg(sender, lang, "players_only"); return true; }
            captureOpen((Player) sender);
            WarehouseSession s = ensure((Player) sender);
            if (s != null) msg(sender, s.language, "info", s.level, s.capacity(), used(s));
            return true;
        }
        if (sub.equals("give")) {
            if (!admin(sender, lang)) return true;
            if (args.length != 3) { msg(sender, lang, "usage_give"); return true; }
            // A non-numeric amount becomes 0 so that it fails the 1 to 64 range check below with
            // the same message as an out-of-range one.
            Player target = Bukkit.getPlayerExact(args[1]); int amount;
            try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { amount = 0; }
            if (target == null || amount < 1 || amount > 64) { msg(sender, lang, "invalid_give"); return true; }
            for (int i = 0; i < amount; i++) {
                // Each voucher is bound to the target's UUID and language; whatever does not fit
                // in the inventory is dropped at the target's feet.
                Map<Integer, ItemStack> extra = target.getInventory().addItem(vouchers.create(target.getUniqueId(), language(target)));
                for (ItemStack item : extra.values()) target.getWorld().dropItemNaturally(target.getLocation(), item);
            }
            msg(sender, lang, "given", amount, target.getName()); return true;
        }
        if (sub.equals("setlevel")) {
            if (!admin(sender, lang)) return true;
            if (args.length != 3) { msg(sender, lang, "usage_setlevel"); return true; }
            Player target = Bukkit.getPlayerExact(args[1]); int level;
            try { level = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { level = 0; }
            WarehouseSession s = target == null ? null : ensure(target);
            // Lowering a level is refused as well as anything outside 1 to configuredMax(), so
            // setlevel can never shrink capacity below stored items.
            if (s == null || !validLevel(level) || level < s.level) { msg(sender, lang, "invalid_level"); return true; }
            // The target's open page is captured before the level changes so its edits are written
            // by the save that follows.
            captureOpen(target); int oldLevel = s.level; s.level = level; s.dirty = true;
            // An open warehouse view is rebuilt only when the save succeeds; on failure the old
            // level is put back and the stats republished.
            if (save(s)) { msg(sender, lang, "level_set", target.getName(), level); if (target.getOpenInventory().getTopInventory().getHolder() instanceof WarehouseHolder) show(target, s); }
            else { s.level = oldLevel; refreshStats(s); }
            return true;
        }
        if (sub.equals("reload")) {
            if (!admin(sender, lang)) return true;
            // Language files are reloaded; storage settings require a restart.
            reloadConfig(); languages.reload(); publishedMaxLevel = configuredMax();
            // Republishes every cached session's stats because max-level and permission caps may
            // have changed with the new configuration.
            for (WarehouseSession session : sessions.values()) refreshStats(session);
            msg(sender, lang, "reloaded"); msg(sender, lang, "reload_storage_restart"); return true;
        }
        msg(sender, lang, "usage"); return true;
    }

    /**
     * Loads the session first so usage errors come in the player's own language; an unsupported
     * code shows usage and changes nothing.
     */
    private boolean languageCommand(CommandSender sender, String[] args, String lang) {
        if (!(sender instanceof Player)) { msg(sender, lang, "players_only"); return true; }
        Player p = (Player) sender; WarehouseSession s = ensure(p); if (s == null) return true;
        if (args.length != 2 || !languages.supports(args[1])) { msg(p, s.language, "usage_lang"); return true; }
        // Stores the canonical form of the code and captures the open page before marking the
        // session dirty for the save below.
        captureOpen(p); s.language = languages.canonical(args[1]); s.dirty = true;
        refreshStats(s);
        if (save(s)) msg(p, s.language, "language_changed"); return true;
    }
    private boolean admin(CommandSender sender, String lang) { if (sender.hasPermission("icelemonwarehouse.admin")) return true; msg(sender, lang, "no_permission"); return false; }
    private boolean allowed(Player p) { return p.hasPermission("icelemonwarehouse.use") || p.hasPermission("icelemonwarehouse.admin"); }
    private boolean validLevel(int level) { return level >= 1 && level <= configuredMax(); }
    /**
     * Clamps the configured max-level into 1 to MAX_LEVEL; for example 0 gives 1 and 5000 gives
     * 1000.
     */
    private int configuredMax() { return Math.max(1, Math.min(MAX_LEVEL, getConfig().getInt("max-level", MAX_LEVEL))); }
    /**
     * Throws for levels outside 1 to MAX_LEVEL; level 3 gives 27 + 2 * 9 = 45, exactly one full
     * page.
     */
    public static int capacityFor(int level) { if (level < 1 || level > MAX_LEVEL) throw new IllegalArgumentException("Invalid warehouse level: " + level); return 27 + (level - 1) * 9; }
    private int capacity(int level) { return capacityFor(level); }
    /**
     * A per-level entry under upgrade-costs wins over upgrade-cost-per-level, and any result below
     * 1 is raised to 1, so an upgrade always costs at least one voucher.
     */
    private int upgradeCost(int nextLevel) { return Math.max(1, getConfig().getInt("upgrade-costs." + nextLevel, getConfig().getInt("upgrade-cost-per-level", 1))); }
    private String language(Player p) { WarehouseSession s = sessions.get(p.getUniqueId()); return s == null ? getConfig().getString("default-language", "en_US") : s.language; }
    public LanguageManager languages() { return languages; }
    /**
     * Latest clamped max level, rewritten by onEnable, reload and each refreshStats, for readers
     * of maxLevel().
     */
    private volatile int publishedMaxLevel = MAX_LEVEL;
    public int maxLevel() { return publishedMaxLevel; }
    private void msg(CommandSender sender, String lang, String key, Object... values) { if (sender != null) sender.sendMessage(languages.format(lang, key, values)); }

    /**
     * Returns the cached session or loads it once; null means the player was already told why and
     * nothing is cached, so the next call tries the store again.
     */
    private WarehouseSession ensure(Player player) {
        WarehouseSession s = sessions.get(player.getUniqueId());
        if (s != null) return s;
        try {
            StoredWarehouse data = store.load(player.getUniqueId());
            // A player with no stored row starts at level 1 with the default language, no items
            // and revision 0.
            if (data == null) data = new StoredWarehouse(1, getConfig().getString("default-language", "en_US"), "", 0L);
            // Refuse out-of-range stored levels instead of silently falling back to level one.
            if (data.level < 1 || data.level > MAX_LEVEL) {
                msg(player, getConfig().getString("default-language", "en_US"), "invalid_stored_level");
                return null;
            }
            // An unsupported stored language is replaced by the default while level, items and
            // revision are kept.
            if (!languages.supports(data.language))
                data = new StoredWarehouse(data.level, getConfig().getString("default-language", "en_US"), data.items, data.revision);
            // The session is cached and its stats published only after every check has passed.
            s = new WarehouseSession(player.getUniqueId(), data.level, languages.canonical(data.language), data.items, data.revision);
            sessions.put(s.owner, s);
            refreshStats(s);
            return s;
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Could not load warehouse for " + player.getUniqueId(), ex);
            msg(player, getConfig().getString("default-language", "en_US"), "load_failed");
            return null;
        }
    }

    /**
     * Both openers refuse while the cursor holds an item, so no item can be carried into or out of
     * a view switch.
     */
    private void open(Player player) {
        if (!allowed(player)) { msg(player, language(player), "no_permission"); return; }
        // Refuse to open while the cursor holds an item.
        if (player.getItemOnCursor() != null && player.getItemOnCursor().getType() != Material.AIR) { msg(player, language(player), "cursor_blocked"); return; }
        WarehouseSession s = ensure(player); if (s != null) { s.upgradeView = false; show(player, s); }
    }
    private void openUpgrade(Player player) {
        if (!allowed(player)) { msg(player, language(player), "no_permission"); return; }
        if (player.getItemOnCursor() != null && player.getItemOnCursor().getType() != Material.AIR) { msg(player, language(player), "cursor_blocked"); return; }
        WarehouseSession s = ensure(player); if (s != null) { s.upgradeView = true; show(player, s); }
    }
    /**
     * Copies the player's open storage page into the session; upgrade views and other inventories
     * are left alone.
     */
    private void captureOpen(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        if (top.getHolder() instanceof WarehouseHolder) { WarehouseHolder h = (WarehouseHolder) top.getHolder(); if (h.view == View.STORAGE) capture(top, h); }
    }
    private void show(Player player, WarehouseSession s) {
        // Captures the current page first, since the new view is built from s.items and would
        // otherwise drop unsaved edits.
        captureOpen(player); int size = s.upgradeView ? 27 : 54;
        WarehouseHolder old = null; Inventory current = player.getOpenInventory().getTopInventory();
        if (current.getHolder() instanceof WarehouseHolder) old = (WarehouseHolder) current.getHolder();
        // Closing the old warehouse view below would fire onClose; the flag makes that handler
        // skip, because the page was already captured.
        if (old != null) old.ignoreClose = true;
        WarehouseHolder holder = new WarehouseHolder(s, s.upgradeView ? View.UPGRADE : View.STORAGE, s.page);
        Inventory inv = Bukkit.createInventory(holder, size, languages.format(s.language, s.upgradeView ? "upgrade_title" : "warehouse_title", s.page));
        holder.inventory = inv;
        if (s.upgradeView) {
            // The offered next level stops at configuredMax(), and the cost is shown as 0 once the
            // player's permitted maximum is reached.
            fill(inv); int max = permittedMax(player), next = Math.min(configuredMax(), s.level + 1), cost = s.level >= max ? 0 : upgradeCost(s.level + 1);
            set(inv, 11, experience, ChatColor.GOLD + languages.text(s.language, "upgrade_apply"), languages.format(s.language, "upgrade_detail", s.level, capacity(s.level), next, capacity(next), cost));
            set(inv, 13, Material.PAPER, ChatColor.AQUA + languages.text(s.language, "voucher_status"), languages.text(s.language, s.level >= max ? "max_level" : "voucher_hint"));
            set(inv, 15, Material.ARROW, ChatColor.YELLOW + languages.text(s.language, "back"));
        } else {
            // Page p shows item indexes (p - 1) * 45 to (p - 1) * 45 + 44; for page 2 slot 0 is
            // index 45.
            int offset = (s.page - 1) * 45;
            // Items are cloned into the view so the session array changes only through capture;
            // slots past capacity get locked glass, e.g. at level 1 slots 27 to 44 on page 1.
            for (int i = 0; i < 45; i++) { int index = offset + i; if (index < s.capacity()) { if (s.items[index] != null) inv.setItem(i, s.items[index].clone()); } else set(inv, i, glass, ChatColor.DARK_GRAY + " ", languages.text(s.language, "locked")); }
            set(inv, 45, Material.BOOK, ChatColor.AQUA+languages.text(s.language,"info_button"), languages.format(s.language,"info",s.level,s.capacity(),used(s)));
            set(inv,47,Material.ARROW,ChatColor.YELLOW+languages.text(s.language,"previous")); set(inv,49,Material.NETHER_STAR,ChatColor.GOLD+languages.text(s.language,"upgrade"));
            set(inv,51,Material.ARROW,ChatColor.YELLOW+languages.text(s.language,"next")); set(inv,53,Material.BARRIER,ChatColor.RED+languages.text(s.language,"close"));
            // Fills the control-row slots with no button, 46, 48, 50 and 52, with plain glass.
            for(int i=46;i<54;i++) if(inv.getItem(i)==null) set(inv,i,glass,ChatColor.DARK_GRAY+" ");
        }
        // Records which inventory is current so a pending scheduleCapture of a replaced view does
        // nothing.
        s.inventory = inv; Inventory open = player.getOpenInventory().getTopInventory();
        if (open.getHolder() instanceof WarehouseHolder) player.closeInventory();
        player.openInventory(inv);
    }
    /**
     * Admins get the configured cap; others get the highest n in 1 to cap with a maxlevel.n
     * permission, and no such permission also means the full cap. This checks up to cap
     * permissions per call.
     */
    private int permittedMax(Player p) { int cap = configuredMax(), granted = 0; if (p.hasPermission("icelemonwarehouse.admin")) return cap; for (int n = 1; n <= cap; n++) if (p.hasPermission("icelemonwarehouse.maxlevel." + n)) granted = n; return granted == 0 ? cap : granted; }
    private void fill(Inventory inv) { for (int i=0;i<inv.getSize();i++) set(inv,i,glass,ChatColor.DARK_GRAY+" "); }
    /**
     * On legacy servers the single STAINED_GLASS_PANE material needs durability 15 to look like
     * the modern black pane.
     */
    @SuppressWarnings("deprecation") private void set(Inventory inv,int slot,Material material,String name,String...lore){ ItemStack item=new ItemStack(material); if(material.name().equals("STAINED_GLASS_PANE")) item.setDurability((short)15); ItemMeta meta=item.getItemMeta(); meta.setDisplayName(name); if(lore.length>0) meta.setLore(Arrays.asList(lore)); item.setItemMeta(meta); inv.setItem(slot,item); }

    @EventHandler public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return; Inventory top = event.getView().getTopInventory(); if (!(top.getHolder() instanceof WarehouseHolder)) return;
        WarehouseHolder h = (WarehouseHolder) top.getHolder(); final WarehouseSession s = h.session; final Player p = (Player) event.getWhoClicked(); final int raw = event.getRawSlot();
        // Every click in the upgrade view is cancelled and the action runs one tick later;
        // actionPending drops repeated clicks until the task runs.
        if (h.view == View.UPGRADE) { event.setCancelled(true); if (h.actionPending) return; h.actionPending = true;
            // The task does nothing if the player has since switched views; slot 11 tries the
            // upgrade and slot 15 returns to storage.
            Bukkit.getScheduler().runTask(this, () -> { if (p.getOpenInventory().getTopInventory() != top) return; h.actionPending=false; if (raw==11) upgrade(p,s); else if(raw==15){s.upgradeView=false;show(p,s);} }); return; }
        // A double-click would collect matching stacks into the warehouse.
        if (event.getClick() == ClickType.DOUBLE_CLICK) { event.setCancelled(true); return; }
        // Clicks outside the window return here without being cancelled.
        if (raw < 0) return; // ignore OUTSIDE clicks, including shift-clicks there.
        // Shift-clicks in either inventory are cancelled because they would move stacks into slots
        // without the locked-slot check.
        if (event.isShiftClick()) { event.setCancelled(true); return; }
        // Clicks in the player's own inventory are allowed and trigger a capture one tick later.
        if (raw >= top.getSize()) { scheduleCapture(top, h); return; }
        // Storage slots past capacity are locked; the rest are allowed and captured next tick,
        // once the click's change has been applied to the inventory.
        if (raw < 45) { if (raw + (h.page-1)*45 >= h.capacity) { event.setCancelled(true); return; } scheduleCapture(top, h); return; }
        event.setCancelled(true);
        // Every control slot is cancelled, and all of them except close are refused while the
        // cursor holds an item.
        if (raw != 53 && p.getItemOnCursor() != null && p.getItemOnCursor().getType() != Material.AIR) { msg(p,s.language,"cursor_blocked"); return; }
        // One pending control action per holder; later clicks are ignored until the scheduled task
        // runs.
        if (h.actionPending) return; h.actionPending = true;
        Bukkit.getScheduler().runTask(this, () -> {
            if (p.getOpenInventory().getTopInventory() != top) return; h.actionPending=false;
            // The page is captured and saved before the upgrade view opens, so a failed save
            // leaves the player on the storage page.
            if (raw == 49) { capture(top,h); if (save(s)) { s.upgradeView=true; show(p,s); } }
            else if (raw == 47 && s.page > 1) changePage(p,top,h,s.page-1);
            else if (raw == 51 && s.page < s.pages()) changePage(p,top,h,s.page+1);
            else if (raw == 53) { capture(top,h); p.closeInventory(); } });
    }
    /**
     * The page changes only after a successful save, so a failed save keeps the player on the page
     * whose contents failed to save.
     */
    private void changePage(Player p, Inventory top, WarehouseHolder holder, int page) { capture(top, holder); if (!save(holder.session)) return; holder.session.page=page; show(p, holder.session); }
    /**
     * Runs one tick later, after the click or drag has been applied, and only while this inventory
     * is still the session's current view.
     */
    private void scheduleCapture(Inventory top, WarehouseHolder holder) { Bukkit.getScheduler().runTask(this, () -> { if (holder.session.inventory == top) capture(top, holder); }); }

    /**
     * A drag is cancelled whole if any slot in the top inventory is a control or locked slot;
     * drags that stay in the player's own inventory schedule no capture.
     */
    @EventHandler public void onDrag(InventoryDragEvent event) { Inventory top=event.getView().getTopInventory(); if(!(top.getHolder() instanceof WarehouseHolder))return; WarehouseHolder h=(WarehouseHolder)top.getHolder(); if(h.view==View.UPGRADE){event.setCancelled(true);return;} boolean validTop=false; for(Integer slot:event.getRawSlots()){ if(slot<top.getSize()){ if(slot<45&&slot+(h.page-1)*45<h.capacity){validTop=true;continue;} event.setCancelled(true);return;}}if(validTop)scheduleCapture(top,h); }
    /**
     * Closing a storage view captures and saves it; closing an upgrade view or a view flagged by
     * show() does neither.
     */
    @EventHandler public void onClose(InventoryCloseEvent event) { Inventory inv=event.getInventory(); if(!(inv.getHolder() instanceof WarehouseHolder)) return; WarehouseHolder h=(WarehouseHolder)inv.getHolder(); if(h.ignoreClose)return; if(h.view==View.STORAGE){capture(inv,h);save(h.session);} }
    @EventHandler public void onQuit(PlayerQuitEvent event) {
        // The session stays cached when the save fails, so the unsaved items remain in memory and
        // are used again if the player rejoins.
        captureOpen(event.getPlayer()); WarehouseSession session=sessions.get(event.getPlayer().getUniqueId()); if (session!=null&&save(session)) sessions.remove(session.owner);
    }
    /**
     * Copies only indexes below the holder's capacity, taken when the view was built, and turns
     * air into null; the session is marked dirty even if nothing changed.
     */
    private void capture(Inventory inv, WarehouseHolder holder) { WarehouseSession s=holder.session; if(holder.view!=View.STORAGE)return; int offset=(holder.page-1)*45; for(int i=0;i<45;i++){ int index=offset+i; if(index<holder.capacity){ ItemStack item=inv.getItem(i); s.items[index]=item==null||item.getType()==Material.AIR?null:item.clone(); }} s.dirty=true; refreshStats(s); }

    private void upgrade(Player player, WarehouseSession s) {
        if (!allowed(player) || (!player.hasPermission("icelemonwarehouse.upgrade") && !player.hasPermission("icelemonwarehouse.admin"))) { msg(player,s.language,"no_permission"); return; }
        int max=permittedMax(player); if(s.level>=max){msg(player,s.language,"max_level");return;}
        if(player.getItemOnCursor()!=null&&player.getItemOnCursor().getType()!=Material.AIR){msg(player,s.language,"cursor_blocked");return;}
        // Checks all conditions before touching the inventory; only vouchers matching the
        // warehouse owner are counted.
        int cost=upgradeCost(s.level+1); if(vouchers.count(player,s.owner)<cost){msg(player,s.language,"voucher_missing",cost);return;}
        // Clones the player's inventory before consuming vouchers so a failed save can restore it
        // exactly.
        ItemStack[] before=player.getInventory().getContents(); for(int i=0;i<before.length;i++) if(before[i]!=null) before[i]=before[i].clone();
        int oldLevel=s.level; vouchers.consume(player,s.owner,cost); s.level++; s.dirty=true; refreshStats(s);
        // If the level cannot be saved, both inventory and level are restored, so vouchers are
        // lost only on a successful upgrade.
        if(!save(s)){ player.getInventory().setContents(before); s.level=oldLevel; s.dirty=true; refreshStats(s); msg(player,s.language,"upgrade_rolled_back"); return; }
        msg(player,s.language,"upgrade_success",s.level); s.upgradeView=true; show(player,s);
    }
    /**
     * Returns true without writing when nothing changed; false means the player was warned and the
     * session stays dirty.
     */
    private boolean save(WarehouseSession s) {
        if (!s.dirty) return true;
        try {
            String serialized=ItemCodec.encode(s.items);
            // Passes the revision the session last saw and keeps the revision the store returns
            // for the next save.
            s.revision=store.save(s.owner,new StoredWarehouse(s.level,s.language,serialized,s.revision));
            s.dirty=false; refreshStats(s); return true;
        } catch(Exception ex) {
            getLogger().log(Level.SEVERE,"Synchronous warehouse save failed for "+s.owner,ex);
            // Bukkit.getPlayer is null for an offline owner, and msg then sends nothing.
            msg(Bukkit.getPlayer(s.owner),s.language,"save_failed"); return false;
        }
    }

    private int used(WarehouseSession s){ int n=0; for(int i=0;i<s.capacity();i++) if(s.items[i]!=null&&s.items[i].getType()!=Material.AIR) n++; return n; }
    /**
     * Online players get their permission-based cap, offline owners the configured one; the max
     * level is republished here too.
     */
    private void refreshStats(WarehouseSession s){ publishedMaxLevel=configuredMax(); Player player=Bukkit.getPlayer(s.owner); int max=player==null?configuredMax():permittedMax(player); stats.put(s.owner,new Stats(s.level,s.capacity(),used(s),s.pages(),max)); }
    public Stats stats(UUID id){ return stats.get(id); }
    private enum View { STORAGE, UPGRADE }
    /**
     * Immutable snapshot, replaced whole rather than changed, so a reader never sees a
     * half-updated set of values.
     */
    public static final class Stats { public final int level,capacity,used,pages,maxLevel; Stats(int level,int capacity,int used,int pages,int maxLevel){this.level=level;this.capacity=capacity;this.used=used;this.pages=pages;this.maxLevel=maxLevel;} }
    /**
     * Marks inventories built by show() so event handlers can recognise them and reach their
     * session.
     */
    private static final class WarehouseHolder implements InventoryHolder {
        /**
         * page and capacity are fixed for the life of the view; actionPending and ignoreClose are
         * per-view flags used by the click and close handlers.
         */
        final WarehouseSession session; final View view; final int page; final int capacity; Inventory inventory; boolean actionPending; boolean ignoreClose;
        WarehouseHolder(WarehouseSession s, View v, int p){session=s;view=v;page=p;capacity=s.capacity();}
        public Inventory getInventory(){return inventory;}
    }
}

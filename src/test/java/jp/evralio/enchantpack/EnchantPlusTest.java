package jp.evralio.enchantpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EnchantPlusTest extends ServerTestSupport {

    /**
     * Nineteen ids; tests compare counts with its length, so completion and villager trades must
     * offer one entry per id, and one pair of boots carries them all.
     */
    private static final String[] ALL_IDS = {
        "movement_speed", "knockback_resistance", "step_height", "jump_boost", "block_range",
        "experience_multiplier", "mining_speed", "luck", "item_repair", "fire_resistance",
        "regeneration", "absorption", "armor_toughness", "thorns", "water_breathing",
        "night_vision", "invisibility", "saturation", "slow_falling"};

    /**
     * Only an open AnvilGUI counts, not any other inventory; the null check covers a player with
     * no open view.
     */
    private boolean guiOpen(Player player) {
        return player.getOpenInventory() != null
                && player.getOpenInventory().getTopInventory().getHolder() instanceof AnvilGUI;
    }

    /**
     * Returns the fired event so the test can see whether a listener cancelled it, which the tests
     * read as the plugin taking the click; a null block means a click in the air.
     */
    private PlayerInteractEvent interact(Player player, Action action, ItemStack item, Material block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item, block == null ? null : new Block(block));
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Map<String, Integer> enchantsOf(ItemStack item) {
        return enchantPlus().getEnchantmentManager().getEnchantsFromItem(item);
    }

    @Test
    void guiCommandOpensTheAnvilForPlayersWithPermission() throws Exception {
        start();
        runAs(steve, "enchantplus");
        assertTrue(guiOpen(steve));

        // The console is refused as not a player; Alex, with enchantplus.gui.use set false, gets a
        // reply naming that node and no GUI.
        run("enchantplus");
        assertEquals("このコマンドはプレイヤーのみ実行できます。", last(server.getConsoleSender().getReceivedMessages()));
        Player alex = server.addPlayer("Alex");
        alex.setPermission("enchantplus.gui.use", false);
        runAs(alex, "enchantplus");
        assertEquals("権限がありません: enchantplus.gui.use", last(alex.getReceivedMessages()));
        assertFalse(guiOpen(alex));
    }

    @Test
    void rightClickingAnAnvilOpensTheGui() throws Exception {
        start();
        assertFalse(interact(steve, Action.RIGHT_CLICK_BLOCK, null, Material.STONE).isCancelled());
        assertFalse(guiOpen(steve));
        // A chipped anvil counts as an anvil, unlike stone: the click is cancelled and the GUI
        // opens.
        assertTrue(interact(steve, Action.RIGHT_CLICK_BLOCK, null, Material.CHIPPED_ANVIL).isCancelled());
        assertTrue(guiOpen(steve));

        Player sneaking = server.addPlayer("Alex");
        sneaking.setSneaking(true);
        // A sneaking player's click passes uncancelled with no GUI; a player without the
        // permission is not cancelled either but is told the missing node.
        assertFalse(interact(sneaking, Action.RIGHT_CLICK_BLOCK, null, Material.ANVIL).isCancelled());
        assertFalse(guiOpen(sneaking));
        Player denied = server.addPlayer("Notch");
        denied.setPermission("enchantplus.gui.use", false);
        assertFalse(interact(denied, Action.RIGHT_CLICK_BLOCK, null, Material.ANVIL).isCancelled());
        assertEquals("権限がありません: enchantplus.gui.use", last(denied.getReceivedMessages()));
        assertFalse(guiOpen(denied));
    }

    @Test
    void portableAnvilIsHandedOutAndOpensTheGui() throws Exception {
        start();
        steve.setOp(true);
        runAs(steve, "enchant anvil");
        ItemStack anvil = steve.getInventory().getItem(0);
        assertEquals(Material.ANVIL, anvil.getType());
        assertEquals("ポータブル金床", plain(anvil.getItemMeta().displayName()));

        // A plain anvil item used in the air does nothing; only the one the command handed out
        // opens the GUI.
        assertFalse(interact(steve, Action.RIGHT_CLICK_AIR, new ItemStack(Material.ANVIL), null).isCancelled());
        assertFalse(guiOpen(steve));
        assertTrue(interact(steve, Action.RIGHT_CLICK_AIR, anvil, null).isCancelled());
        assertTrue(guiOpen(steve));
    }

    @Test
    void anvilClickAndPortableAnvilSwitchedOff() throws Exception {
        // Both switches go off, matching the two-space indentation of the bundled file; afterwards
        // neither a block click nor the portable anvil may cancel its event.
        configure("enchantplus.yml", "anvil-click:\n  enabled: true", "anvil-click:\n  enabled: false",
                "portable-anvil:\n  enabled: true", "portable-anvil:\n  enabled: false");
        start();
        steve.setOp(true);
        runAs(steve, "enchant anvil");
        assertFalse(interact(steve, Action.RIGHT_CLICK_BLOCK, null, Material.ANVIL).isCancelled());
        assertFalse(interact(steve, Action.RIGHT_CLICK_AIR, steve.getInventory().getItem(0), null).isCancelled());
        assertFalse(guiOpen(steve));
    }

    @Test
    void enchantCommandGivesBooksWithChecksAndCompletion() throws Exception {
        start();
        // Map equality: the book in slot 0 holds item_repair at level 3 and nothing else.
        run("enchant give Steve item_repair 3");
        assertEquals(Map.of("item_repair", 3), enchantsOf(steve.getInventory().getItem(0)));
        assertEquals("アイテム修理 III のエンチャント本を受け取りました！", last(steve.getReceivedMessages()));

        // Non-op Steve is refused each subcommand; the command text is the assertion message,
        // naming a failing case.
        for (String command : List.of("enchant give Steve luck 1", "enchant reload", "enchant anvil")) {
            runAs(steve, command);
            assertEquals("このコマンドを実行する権限がありません。", last(steve.getReceivedMessages()), command);
        }
        // Console commands and the last reply each must give: missing level, offline player,
        // unknown id, level below 1, non-number, anvil from the console, unknown subcommand.
        Map<String, String> replies = Map.of(
                "enchant give Steve luck", "使用方法: /enchant give <プレイヤー> <エンチャント> <レベル>",
                "enchant give Alex luck 1", "プレイヤーが見つかりません: Alex",
                "enchant give Steve flight 1", "エンチャントが見つかりません: flight",
                "enchant give Steve luck -1", "レベルは1以上である必要があります。",
                "enchant give Steve luck x", "無効なレベル: x",
                "enchant anvil", "このコマンドはプレイヤーのみ実行できます。",
                "enchant fly", "不明なコマンドです。/enchant help でヘルプを表示");
        // Map.of has no fixed iteration order, which does not matter since each case checks only
        // its own last reply.
        replies.forEach((command, reply) -> {
            run(command);
            assertEquals(reply, last(server.getConsoleSender().getReceivedMessages()), command);
        });
        // Still one book, the earlier one, so no rejected command handed one out.
        assertEquals(1, count(steve, Material.ENCHANTED_BOOK));
        runAs(steve, "enchant");
        assertTrue(plain(steve.getReceivedMessages()).contains("=== EnchantPlus コマンド ==="));

        // "st" matches Steve regardless of case and "lu" narrows to luck; a trailing space makes
        // an empty last word, which must offer every id.
        assertEquals(List.of("give", "reload", "anvil", "help"), server.tabComplete(steve, "enchant "));
        assertEquals(List.of("Steve"), server.tabComplete(steve, "enchant give st"));
        assertEquals(List.of("luck"), server.tabComplete(steve, "enchant give Steve lu"));
        assertEquals(ALL_IDS.length, server.tabComplete(steve, "enchant give Steve ").size());
    }

    @Test
    void villagerCommandSpawnsAnEnchantmentMerchant() throws Exception {
        start();
        runAs(steve, "enchantvillager");
        assertEquals("このコマンドを実行する権限がありません。", last(steve.getReceivedMessages()));
        run("enchantvillager");
        assertEquals("このコマンドはプレイヤーのみ実行できます。", last(server.getConsoleSender().getReceivedMessages()));
        // No villager may spawn from the refused attempts by non-op Steve and the console.
        assertTrue(server.getWorld().getEntities().isEmpty());

        steve.setOp(true);
        runAs(steve, "enchantvillager");
        Villager villager = (Villager) server.getWorld().getEntities().get(0);
        assertEquals(ALL_IDS.length, villager.getRecipes().size());
        // The absorption trade is found by its result's enchantment and must hold only absorption
        // at level 1.
        assertEquals(Map.of("absorption", 1), enchantsOf(villager.getRecipes().stream()
                .map(r -> r.getResult()).filter(b -> enchantsOf(b).containsKey("absorption")).findFirst().get()));
        assertEquals("エンチャント商人", plain(villager.customName()));
        assertEquals(Villager.Profession.LIBRARIAN, villager.getProfession());
        assertEquals(5, villager.getVillagerLevel());
        assertFalse(villager.hasAI());
        assertFalse(villager.getRemoveWhenFarAway());
    }

    @Test
    void wornEffectsNeedTheirPermission() throws Exception {
        start();
        // Alternating id and level 1; the Object[] is passed as the varargs array itself.
        Object[] all = new Object[ALL_IDS.length * 2];
        for (int i = 0; i < ALL_IDS.length; i++) {
            all[2 * i] = ALL_IDS[i];
            all[2 * i + 1] = 1;
        }
        ItemStack boots = epItem(Material.DIAMOND_BOOTS, all);
        steve.getInventory().setBoots(boots);

        // Level-1 values with all enchantments on one item: movement speed 0.1 to 0.12, and mining
        // speed to 1.1 from the 1.0 it returns to once the boots come off.
        assertEquals(0.12, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(0.1, steve.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue(), 1e-9);
        assertEquals(1.1, steve.getAttribute(Attribute.STEP_HEIGHT).getValue(), 1e-9);
        assertEquals(5.0, steve.getAttribute(Attribute.BLOCK_INTERACTION_RANGE).getValue(), 1e-9);
        assertEquals(1.1, steve.getAttribute(Attribute.BLOCK_BREAK_SPEED).getValue(), 1e-9);
        assertEquals(1.0, steve.getAttribute(Attribute.LUCK).getValue(), 1e-9);
        assertEquals(1.0, steve.getAttribute(Attribute.ARMOR_TOUGHNESS).getValue(), 1e-9);
        for (PotionEffectType type : PotionEffectType.values()) {
            assertTrue(steve.hasPotionEffect(type), type.name());
        }

        steve.setPermission("enchantplus.enchant.movement_speed", false);
        steve.setPermission("enchantplus.enchant.night_vision", false);
        // The same boots are set again after the permission change so the module applies them
        // anew; the denied speed bonus and night vision then drop while invisibility stays.
        steve.getInventory().setBoots(boots);
        assertEquals(0.1, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertFalse(steve.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));

        steve.getInventory().setBoots(null);
        assertEquals(1.0, steve.getAttribute(Attribute.BLOCK_BREAK_SPEED).getValue(), 1e-9);
        assertFalse(steve.hasPotionEffect(PotionEffectType.ABSORPTION));
    }

    private static ItemStack damaged(ItemStack item, int damage) {
        ItemMeta meta = item.getItemMeta();
        ((Damageable) meta).setDamage(damage);
        item.setItemMeta(meta);
        return item;
    }

    private static int damageOf(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    @Test
    void itemRepairRunsEvery400Ticks() throws Exception {
        start();
        steve.getInventory().setItemInMainHand(damaged(new ItemStack(Material.DIAMOND_SWORD), 3));
        steve.getInventory().setItemInOffHand(damaged(epItem(Material.DIAMOND_SWORD, "item_repair", 1), 9));
        steve.setPermission("enchantplus.enchant.item_repair", false);
        steve.getInventory().setHelmet(damaged(epItem(Material.DIAMOND_HELMET, "item_repair", 1), 10));
        // The helmet is checked later through this same reference, so the test relies on repair
        // changing the worn stack itself.
        ItemStack helmet = steve.getInventory().getArmorContents()[3];
        // The first 400-tick period passes with the permission off, so the helmet keeps its 10
        // damage.
        server.tick(400);
        assertEquals(10, damageOf(helmet));

        // Armor level 1 and off hand level 1: 2 × base 2 = 4 points for each item, every 400 ticks.
        steve.setPermission("enchantplus.enchant.item_repair", true);
        server.tick(399);
        assertEquals(10, damageOf(helmet));
        // Tick 800 brings the next repair: helmet 10 to 6, off-hand sword 9 to 5, and the
        // unenchanted main-hand sword 3 to 0, not below zero.
        server.tick(1);
        assertEquals(6, damageOf(helmet));
        assertEquals(0, damageOf(steve.getInventory().getItemInMainHand()));
        assertEquals(5, damageOf(steve.getInventory().getItemInOffHand()));
    }

    @Test
    void thornsReflectsDamageToLivingAttackers() throws Exception {
        start();
        steve.getInventory().setChestplate(epItem(Material.DIAMOND_CHESTPLATE, "thorns", 20));
        LivingEntity zombie = server.getWorld().spawn(steve.getLocation(), LivingEntity.class);
        Entity arrow = server.getWorld().spawn(steve.getLocation(), Entity.class);

        // One reflected hit leaves the zombie at 10.0 health.
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(zombie, steve, 4));
        assertEquals(10.0, zombie.getHealth(), 1e-9);
        // None of the next hits may lower it: a cancelled event, a damager that is not living, and
        // Steve as attacker rather than victim.
        EntityDamageByEntityEvent blocked = new EntityDamageByEntityEvent(zombie, steve, 4);
        blocked.setCancelled(true);
        server.getPluginManager().callEvent(blocked);
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(arrow, steve, 4));
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(steve, zombie, 4));
        assertEquals(10.0, zombie.getHealth(), 1e-9);

        steve.setPermission("enchantplus.enchant.thorns", false);
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(zombie, steve, 4));
        assertEquals(10.0, zombie.getHealth(), 1e-9);
    }

    @Test
    void experienceMultiplierNeedsItsPermission() throws Exception {
        start();
        steve.getInventory().setLeggings(epItem(Material.DIAMOND_LEGGINGS, "experience_multiplier", 2));
        // Level 2 turns a plain gain of 5 into 8, but the same 5 from an orb spawned by a block
        // break stays 5.
        PlayerExpChangeEvent boosted = new PlayerExpChangeEvent(steve, 5);
        server.getPluginManager().callEvent(boosted);
        assertEquals(8, boosted.getAmount());
        PlayerExpChangeEvent pickup = new PlayerExpChangeEvent(steve,
                new ExperienceOrb(steve.getLocation(), ExperienceOrb.SpawnReason.BLOCK_BREAK), 5);
        server.getPluginManager().callEvent(pickup);
        assertEquals(5, pickup.getAmount());

        steve.setPermission("enchantplus.enchant.experience_multiplier", false);
        PlayerExpChangeEvent plain = new PlayerExpChangeEvent(steve, 5);
        server.getPluginManager().callEvent(plain);
        assertEquals(5, plain.getAmount());
    }

    @Test
    void reloadRereadsTheModuleConfigAndReappliesEffects() throws Exception {
        start();
        steve.getInventory().setBoots(epItem(Material.DIAMOND_BOOTS, "movement_speed", 1));
        assertEquals(0.12, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);

        String text = Files.readString(dataFile("enchantplus.yml"));
        // replace swaps every "base_value: 20" in the file, not just movement_speed's; the level-1
        // bonus goes from 0.02 to 0.05, so speed 0.12 becomes 0.15 without re-equipping.
        Files.writeString(dataFile("enchantplus.yml"), text.replace("base_value: 20", "base_value: 50"));
        run("enchant reload");
        assertEquals("設定をリロードしました！", last(server.getConsoleSender().getReceivedMessages()));
        assertEquals(0.15, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
    }

}

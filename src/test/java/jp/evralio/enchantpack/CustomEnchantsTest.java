/*
 * Covers the customenchants module on the test server: the cenchants command and its tab
 * completion, its replies to missing rights and bad input, vanilla anvil merging through
 * PrepareAnvilEvent, attribute and potion effects from worn armor, experience scaling, villager
 * book trades and the static helpers of AnvilListener. Each test calls start first, in one case
 * after configure has edited a config file, and reads enchantments back through the module's
 * EnchantmentManager.
 */
package jp.evralio.enchantpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.evralio.enchantpack.module.customenchants.listeners.AnvilListener;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CustomEnchantsTest extends ServerTestSupport {

    private Map<String, Integer> enchantsOf(ItemStack item) {
        return customEnchants().getEnchantmentManager().getEnchantsFromItem(item);
    }

    private ItemStack book(String id, int level) {
        return customEnchants().getVillagerTradeManager()
                .createEnchantmentBook(customEnchants().getEnchantmentManager().getEnchantment(id), level);
    }

    @Test
    void giveListReloadHelpAndTabCompletion() throws Exception {
        start();
        // Run from the console, give puts the book in Steve's first inventory slot and tells him
        // its name with a Roman level.
        run("cenchants give Steve movement_speed 2");
        ItemStack given = steve.getInventory().getItem(0);
        assertEquals(Material.ENCHANTED_BOOK, given.getType());
        assertEquals(Map.of("movement_speed", 2), enchantsOf(given));
        assertEquals("移動速度上昇 II のエンチャント本を受け取りました！", last(steve.getReceivedMessages()));

        run("customenchants list");
        // list shows each enchantment's status, name, id, base value and maximum level;
        // movement_speed has base 20.0 and maximum 5.
        assertTrue(consoleMessages().contains("有効 移動速度上昇 (ID: movement_speed) - 基礎値: 20.0, 最大Lv: 5"));
        run("cenchants reload");
        assertEquals("設定をリロードしました！", last(server.getConsoleSender().getReceivedMessages()));
        // Running cenchants with no argument prints the help, whose last line describes help
        // itself.
        runAs(steve, "cenchants");
        assertEquals("/cenchants help - このヘルプを表示", last(steve.getReceivedMessages()));

        assertEquals(List.of("list", "give", "reload", "help"), server.tabComplete(steve, "cenchants "));
        // Subcommand completion ignores case, so "GI" still offers give.
        assertEquals(List.of("give"), server.tabComplete(steve, "cenchants GI"));
        // The player argument offers Steve even for "x", so online names are listed without
        // filtering by what was typed.
        assertEquals(List.of("Steve"), server.tabComplete(steve, "cenchants give x"));
        // Six enchantments are offered for the third argument, and levels run from 1 to the
        // maximum, 5 for luck.
        assertEquals(6, server.tabComplete(steve, "cenchants give Steve ").size());
        assertEquals(List.of("1", "2", "3", "4", "5"), server.tabComplete(steve, "cenchants give Steve luck "));
    }

    @Test
    void adminChecksAndBadInput() throws Exception {
        start();
        // Steve lacks the admin right, so give and reload are both refused with the same message.
        runAs(steve, "cenchants give Steve movement_speed 1");
        assertEquals("このコマンドを実行する権限がありません。", last(steve.getReceivedMessages()));
        runAs(steve, "cenchants reload");
        assertEquals("このコマンドを実行する権限がありません。", last(steve.getReceivedMessages()));

        Map<String, String> replies = Map.of(
                "cenchants give Steve movement_speed", "使用方法: /cenchants give <プレイヤー> <エンチャント> <レベル>",
                "cenchants give Alex movement_speed 1", "プレイヤーが見つかりません: Alex",
                "cenchants give Steve flight 1", "エンチャントが見つかりません: flight",
                "cenchants give Steve movement_speed 0", "レベルは1以上である必要があります。",
                "cenchants give Steve movement_speed two", "無効なレベル: two",
                "cenchants fly", "不明なコマンドです。/cenchants help でヘルプを表示");
        // Each command is checked on its own against the console's last message, so the unordered
        // Map.of iteration does not matter.
        replies.forEach((command, reply) -> {
            run(command);
            assertEquals(reply, last(server.getConsoleSender().getReceivedMessages()), command);
        });
        assertEquals(0, count(steve, Material.ENCHANTED_BOOK));
    }

    private ItemStack anvil(ItemStack left, ItemStack right) {
        // A bare three-slot inventory holds the two inputs; the event starts with no result, so a
        // null return means the listener set none.
        Inventory anvil = new Inventory(null, 3);
        anvil.setItem(0, left);
        anvil.setItem(1, right);
        PrepareAnvilEvent event = new PrepareAnvilEvent(new InventoryView(anvil, steve.getInventory(), steve), null);
        server.getPluginManager().callEvent(event);
        return event.getResult();
    }

    @Test
    void vanillaAnvilAppliesBooksAndMergesArmor() throws Exception {
        start();
        ItemStack boots = ceItem(Material.DIAMOND_BOOTS, Map.of("movement_speed", 2));

        // With a book, equal levels rise by one (2 and 2 give 3), a new enchantment is added
        // whichever side the book is on, and a higher book level replaces the lower (2 and 4 give
        // 4).
        ItemStack withBook = anvil(boots, book("movement_speed", 2));
        assertEquals(Map.of("movement_speed", 3), enchantsOf(withBook));
        assertEquals(Map.of("movement_speed", 2, "jump_boost", 1), enchantsOf(anvil(book("jump_boost", 1), boots)));
        assertEquals(Map.of("movement_speed", 4), enchantsOf(anvil(boots, book("movement_speed", 4))));

        ItemStack other = ceItem(Material.DIAMOND_BOOTS, Map.of("movement_speed", 4, "step_height", 1));
        // Two armor pieces merge differently: a shared enchantment becomes the higher level plus
        // one, so 2 and 4 give 5 and 2 and 2 give 3.
        assertEquals(Map.of("movement_speed", 5, "step_height", 1), enchantsOf(anvil(boots, other)));
        assertEquals(Map.of("movement_speed", 3), enchantsOf(anvil(boots, boots)));

        // No result for different armor types, a missing second input, or items with no custom
        // enchantments.
        assertNull(anvil(boots, ceItem(Material.DIAMOND_HELMET, Map.of("movement_speed", 2))));
        assertNull(anvil(boots, null));
        assertNull(anvil(new ItemStack(Material.DIAMOND_BOOTS), new ItemStack(Material.DIAMOND_BOOTS)));

        // The lore holds a blank line, a header and one indented line per enchantment; after a
        // second anvil pass it lists both enchantments, each once.
        assertEquals(List.of("", "カスタムエンチャント:", "  移動速度上昇 III"), plain(withBook.getItemMeta().lore()));
        ItemStack twice = anvil(anvil(boots, book("jump_boost", 3)), book("movement_speed", 2));
        assertEquals(List.of("", "カスタムエンチャント:", "  ジャンプ力上昇 III", "  移動速度上昇 III"),
                plain(twice.getItemMeta().lore()));
    }

    @Test
    void wornArmorAppliesEffectsAndTakingItOffRemovesThem() throws Exception {
        start();
        steve.getInventory().setBoots(ceItem(Material.DIAMOND_BOOTS, Map.of(
                "movement_speed", 1, "knockback_resistance", 2, "step_height", 1,
                "jump_boost", 1, "block_range", 2)));
        steve.getInventory().setHelmet(ceItem(Material.DIAMOND_HELMET, Map.of("movement_speed", 2)));

        // Levels from all worn pieces add up: movement_speed 1 on the boots plus 2 on the helmet
        // make 3, at 20 percent each, so the base 0.1 is scaled by 1.6.
        assertEquals(0.1 * 1.6, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        // Knockback level 2 gives 0.2, step height rises from 0.6 to 1.1, block interaction range
        // from 4.5 to 5.5, and jump_boost 1 shows as a potion amplifier of 2.
        assertEquals(0.2, steve.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue(), 1e-9);
        assertEquals(1.1, steve.getAttribute(Attribute.STEP_HEIGHT).getValue(), 1e-9);
        assertEquals(5.5, steve.getAttribute(Attribute.BLOCK_INTERACTION_RANGE).getValue(), 1e-9);
        assertEquals(2, steve.getPotionEffect(PotionEffectType.JUMP_BOOST).getAmplifier());

        steve.getInventory().setHelmet(null);
        // Removing the helmet leaves level 1, so speed is 0.1 × 1.2 = 0.12; removing the boots as
        // well returns every value to its base and clears the potion effect.
        assertEquals(0.12, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        steve.getInventory().setBoots(null);
        assertEquals(0.1, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(0.0, steve.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue(), 1e-9);
        assertEquals(0.6, steve.getAttribute(Attribute.STEP_HEIGHT).getValue(), 1e-9);
        assertEquals(4.5, steve.getAttribute(Attribute.BLOCK_INTERACTION_RANGE).getValue(), 1e-9);
        assertFalse(steve.hasPotionEffect(PotionEffectType.JUMP_BOOST));
    }

    @Test
    void experienceMultiplierScalesEveryGain() throws Exception {
        start();
        steve.getInventory().setChestplate(ceItem(Material.DIAMOND_CHESTPLATE, Map.of("experience_multiplier", 2)));

        // Level 2 scales experience by 1.5 with halves rounded up, so 5 becomes 8.
        PlayerExpChangeEvent exp = new PlayerExpChangeEvent(steve, 5);
        server.getPluginManager().callEvent(exp);
        assertEquals(8, exp.getAmount());

        LivingEntity mob = server.getWorld().spawn(steve.getLocation(), LivingEntity.class);
        // A death with no killing player keeps its 10 experience; once Steve is the killer it
        // becomes 15.
        EntityDeathEvent unclaimed = new EntityDeathEvent(mob, 10);
        server.getPluginManager().callEvent(unclaimed);
        assertEquals(10, unclaimed.getDroppedExp());
        mob.setKiller(steve);
        EntityDeathEvent death = new EntityDeathEvent(mob, 10);
        server.getPluginManager().callEvent(death);
        assertEquals(15, death.getDroppedExp());
        // An orb dropped by an entity death is not scaled again on pickup, since the drop itself
        // was already raised.
        PlayerExpChangeEvent pickup = new PlayerExpChangeEvent(steve,
                new ExperienceOrb(steve.getLocation(), ExperienceOrb.SpawnReason.ENTITY_DEATH), 15);
        server.getPluginManager().callEvent(pickup);
        assertEquals(15, pickup.getAmount());

        // Mined blocks go from 3 to 5, caught fish from 4 to 6, while a fishing event in another
        // state keeps its 4.
        BlockBreakEvent mined = new BlockBreakEvent(new Block(Material.STONE), steve, 3);
        server.getPluginManager().callEvent(mined);
        assertEquals(5, mined.getExpToDrop());

        PlayerFishEvent caught = new PlayerFishEvent(steve, PlayerFishEvent.State.CAUGHT_FISH, 4);
        server.getPluginManager().callEvent(caught);
        assertEquals(6, caught.getExpToDrop());
        PlayerFishEvent casting = new PlayerFishEvent(steve, PlayerFishEvent.State.FISHING, 4);
        server.getPluginManager().callEvent(casting);
        assertEquals(4, casting.getExpToDrop());
    }

    @Test
    void spawnedVillagerGetsBookTrades() throws Exception {
        start();
        Villager villager = server.getWorld().spawn(steve.getLocation(), Villager.class);
        List<MerchantRecipe> trades = villager.getRecipes();
        Map<String, Integer> offered = new HashMap<>();
        trades.forEach(trade -> offered.putAll(enchantsOf(trade.getResult())));
        // A new villager gets six trades, one per enchantment, each selling a level-1 book.
        assertEquals(6, trades.size());
        assertEquals(6, offered.size());
        assertEquals(Set.of(1), Set.copyOf(offered.values()));
        MerchantRecipe trade = trades.get(0);
        assertEquals(List.of(Material.EMERALD, Material.BOOK),
                trade.getIngredients().stream().map(ItemStack::getType).toList());
        assertEquals(64, trade.getIngredients().get(0).getAmount());
    }

    @Test
    void villagerTradesSwitchedOff() throws Exception {
        // configure swaps the given text in customenchants.yml before start, so the module loads
        // with villager trades switched off.
        configure("customenchants.yml", "villager_trades:\n  enabled: true", "villager_trades:\n  enabled: false");
        start();
        assertTrue(server.getWorld().spawn(steve.getLocation(), Villager.class).getRecipes().isEmpty());
    }

    @Test
    void publicMergeAndApplyHelpers() throws Exception {
        start();
        ItemStack first = ceItem(Material.DIAMOND_BOOTS, Map.of("movement_speed", 3, "jump_boost", 2));
        ItemStack second = ceItem(Material.DIAMOND_BOOTS, Map.of("movement_speed", 3, "jump_boost", 4, "step_height", 1));
        Map<String, Integer> merged = AnvilListener.mergeCustomEnchants(first, second, customEnchants());
        // The static merge gives shared enchantments the higher level plus one (3 and 3 give 4, 2
        // and 4 give 5) and copies ones held by only one item.
        assertEquals(Map.of("movement_speed", 4, "jump_boost", 5, "step_height", 1), merged);

        ItemStack target = new ItemStack(Material.DIAMOND_BOOTS);
        ItemMeta meta = target.getItemMeta();
        meta.lore(List.of(Component.text("職人の作品"), Component.text("カスタムエンチャント:")));
        target.setItemMeta(meta);
        // The item's own lore line is kept, while the old header is replaced by a blank line, the
        // header and the entries.
        AnvilListener.applyCustomEnchantsToItem(target, Map.of("step_height", 2), customEnchants());
        assertEquals(Map.of("step_height", 2), enchantsOf(target));
        assertEquals(List.of("職人の作品", "", "カスタムエンチャント:", "  段差上限解除 II"), plain(target.getItemMeta().lore()));

        // Applying again rewrites the entry line in place rather than adding a second one.
        AnvilListener.applyCustomEnchantsToItem(target, Map.of("step_height", 3), customEnchants());
        assertEquals(List.of("職人の作品", "", "カスタムエンチャント:", "  段差上限解除 III"), plain(target.getItemMeta().lore()));

        // An empty map leaves the stored enchantments as they were.
        AnvilListener.applyCustomEnchantsToItem(target, Map.of(), customEnchants());
        assertEquals(Map.of("step_height", 3), enchantsOf(target));
    }
}

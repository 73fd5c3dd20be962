/*
 * Builds custom enchanted-book items and turns a villager into a stationary merchant that sells
 * one book per enabled registered enchantment. createEnchantmentBook writes the enchant id and
 * level at index 0 of the enchant_id_N/enchant_level_N key scheme that EnchantmentManager reads,
 * so each book reads back as exactly one enchant. setupVillagerTrades resets the profession to
 * NONE and then LIBRARIAN, sets villager level 5 and clears existing recipes before building one
 * recipe per enabled enchant; it renames and freezes the villager only when at least one recipe
 * was produced.
 */
package jp.evralio.enchantpack.module.enchantplus.manager;

import java.util.ArrayList;
import java.util.List;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.CustomEnchantment;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * 村人取引システム管理
 * カスタムエンチャントの村人取引を生成
 */
public class VillagerTradeManager {

    /**
     * エンチャントが付与されたエンチャントブックアイテムを生成
     */
    public static ItemStack createEnchantmentBook(EnchantPlusModule plugin, CustomEnchantment enchantment, int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        if (meta == null) {
            // Returning null here makes setupVillagerTrades log a warning and skip that
            // enchantment.
            return null;
        }

        // アイテム名を設定
        Component displayName = Component.text(enchantment.getFullDisplayName(level))
            .color(NamedTextColor.AQUA)
            .decoration(TextDecoration.ITALIC, false);
        meta.displayName(displayName);

        // 説明文を設定
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("カスタムエンチャント")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));

        // エンチャント効果を説明に追加
        double effectValue = enchantment.calculateEffect(level);
        // The description comes from the enchantment's calculated effect at this level; for
        // example, movement_speed with an effect of 10.0 reads "移動速度 +10.0%", since the double is
        // appended with its decimal.
        String description = getEnchantmentDescription(enchantment.getId(), effectValue);
        lore.add(Component.text(description)
            .color(NamedTextColor.DARK_PURPLE)
            .decoration(TextDecoration.ITALIC, false));

        lore.add(Component.empty());
        lore.add(Component.text("金床で防具に適用可能")
            .color(NamedTextColor.YELLOW)
            .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);

        // PersistentDataにエンチャント情報を保存
        meta.getPersistentDataContainer().set(
            new NamespacedKey("enchantplus", "enchant_id_0"),
            PersistentDataType.STRING,
            enchantment.getId()
        );
        // The level is stored as an integer so that getEnchantsFromItem, which reads INTEGER, can
        // read it back.
        meta.getPersistentDataContainer().set(
            new NamespacedKey("enchantplus", "enchant_level_0"),
            PersistentDataType.INTEGER,
            level
        );

        book.setItemMeta(meta);
        return book;
    }

    /**
     * エンチャント効果の説明文を生成
     */
    private static String getEnchantmentDescription(String enchantId, double effectValue) {
        // Only these six ids get a specific description; any other id, registered or not, shows
        // the fallback text.
        return switch (enchantId) {
            case "movement_speed" -> "移動速度 +" + effectValue + "%";
            case "knockback_resistance" -> "ノックバック耐性 +" + effectValue + "%";
            case "step_height" -> "段差上昇 +" + effectValue + "ブロック";
            case "jump_boost" -> "ジャンプ力 +" + effectValue + "ブロック";
            case "block_range" -> "ブロック範囲 +" + effectValue + "ブロック";
            case "experience_multiplier" -> "経験値 +" + effectValue + "%";
            default -> "不明な効果";
        };
    }

    /**
     * 村人エンチャントマーチャントの取引を設定
     */
    public static void setupVillagerTrades(EnchantPlusModule plugin, Villager villager) {
        // 村人の取引をクリア
        villager.setProfession(Villager.Profession.NONE);

        // 司書（Librarian）職業を設定（エンチャントブックを売る職業）
        villager.setProfession(Villager.Profession.LIBRARIAN);

        // 最大レベルに設定
        villager.setVillagerLevel(5);

        // 全ての取引をクリア
        villager.setRecipes(new ArrayList<>());

        // 取引リストを作成
        List<MerchantRecipe> recipes = new ArrayList<>();

        // コンフィグから設定値を読み込み
        int emeraldCost = plugin.getConfig().getInt("villager_trades.emerald_cost", 64);
        // Config defaults are 64 emeralds and enchant level 1, and the same level applies to every
        // book in this villager's trades.
        int enchantLevel = plugin.getConfig().getInt("villager_trades.enchant_level", 1);

        plugin.getPlugin().getLogger().info("Setting up villager trades with cost: " + emeraldCost + " emeralds + 1 book");

        // 各カスタムエンチャントの取引を作成
        for (CustomEnchantment enchant : plugin.getEnchantmentManager().getAllEnchantments()) {
            // エンチャントが無効の場合はスキップ
            if (!enchant.isEnabled()) {
                plugin.getPlugin().getLogger().info("Skipping disabled enchantment: " + enchant.getId());
                // Disabled enchantments get no trade at all, rather than a trade for an unusable
                // book.
                continue;
            }

            // エンチャントブックを作成
            ItemStack enchantBook = createEnchantmentBook(plugin, enchant, enchantLevel);
            if (enchantBook == null) {
                plugin.getPlugin().getLogger().warning("Failed to create book for: " + enchant.getId());
                continue;
            }

            // 取引レシピを作成（使用回数の上限は999999）
            MerchantRecipe recipe = new MerchantRecipe(enchantBook, 0, 999999, false, 0, 0.0f, false);

            // 材料：エメラルド + 本
            recipe.addIngredient(new ItemStack(Material.EMERALD, emeraldCost));
            recipe.addIngredient(new ItemStack(Material.BOOK, 1));

            // Each recipe starts at zero uses with a 999999-use cap, gives no experience reward or
            // villager experience, and its 0.0 price multiplier keeps demand from raising the
            // price; the payment is the configured emerald stack plus one book.
            recipes.add(recipe);
            plugin.getPlugin().getLogger().info("Added trade: " + emeraldCost + " Emerald + 1 Book -> " + enchant.getDisplayName() + " " + enchantLevel);
        }

        if (recipes.isEmpty()) {
            plugin.getPlugin().getLogger().warning("No trades were created! Check if enchantments are enabled.");
            // At this point the villager has already been made a level-5 librarian and had its
            // recipes cleared, but it is left unnamed and with its AI on.
            return;
        }

        // 村人に取引を設定
        villager.setRecipes(recipes);

        // 村人の名前を設定
        villager.customName(Component.text("エンチャント商人")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.BOLD, true));
        villager.setCustomNameVisible(true);

        // 村人がデスポーンせず、動かないようにする
        villager.setRemoveWhenFarAway(false);
        // Together with setRemoveWhenFarAway(false), turning off AI keeps the merchant from
        // despawning or wandering away from where it was set up.
        villager.setAI(false);

        plugin.getPlugin().getLogger().info("Successfully setup " + recipes.size() + " trades for enchantment merchant");
    }
}

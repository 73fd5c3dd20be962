/*
 * Builds enchanted-book villager trades for the custom enchantments and keeps them in a list.
 * setupTrades reads the cost and level from the module config and walks the manager's registered
 * enchantments. For each enabled one it creates a book whose name, lore and persistent data are
 * filled in here, then wraps it in a trade that costs emeralds plus a plain book. The book stores
 * its id and level under the manager's index-0 keys, the format the manager's item reader scans.
 * getTrades is empty until setupTrades has run.
 */
package jp.evralio.enchantpack.module.customenchants.managers;

import java.util.ArrayList;
import java.util.List;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.enchantments.CustomEnchantment;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * 村人の取引にカスタムエンチャントメント本を追加するクラス
 */
public class VillagerTradeManager {
    private final CustomEnchantsModule plugin;
    /**
     * Filled only by setupTrades and handed out only as copies.
     */
    private final List<MerchantRecipe> enchantmentTrades;

    public VillagerTradeManager(CustomEnchantsModule plugin) {
        this.plugin = plugin;
        this.enchantmentTrades = new ArrayList<>();
    }

    /**
     * 村人の取引をセットアップする
     */
    public void setupTrades() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates, and so
        // that turning trades off leaves it empty.
        enchantmentTrades.clear();
        
        if (!plugin.getConfig().getBoolean("villager_trades.enabled", true)) {
            plugin.getPlugin().getLogger().info("Villager trades are disabled.");
            return;
        }
        
        // Defaults of 64 emeralds and level-1 books apply when the keys are absent. Every trade
        // uses the same cost and the same level.
        int emeraldCost = plugin.getConfig().getInt("villager_trades.emerald_cost", 64);
        int enchantLevel = plugin.getConfig().getInt("villager_trades.enchant_level", 1);
        
        // 各カスタムエンチャントメントの本を作成して取引に追加
        for (CustomEnchantment enchantment : plugin.getEnchantmentManager().getAllEnchantments()) {
            if (!enchantment.isEnabled()) {
                continue;
            }
            
            // A null recipe, which comes from a book whose meta was unavailable, is left out
            // rather than added.
            MerchantRecipe recipe = createEnchantmentBookTrade(enchantment, enchantLevel, emeraldCost);
            if (recipe != null) {
                enchantmentTrades.add(recipe);
            }
        }
        
        plugin.getPlugin().getLogger().info("Setup " + enchantmentTrades.size() + " villager trades.");
    }

    /**
     * エンチャントメント本の取引レシピを作成
     */
    private MerchantRecipe createEnchantmentBookTrade(CustomEnchantment enchantment, int level, int emeraldCost) {
        // エンチャントメント本を作成
        ItemStack enchantedBook = createEnchantmentBook(enchantment, level);
        // Passes the null on so setupTrades can skip this enchantment.
        if (enchantedBook == null) {
            return null;
        }
        
        // 取引レシピを作成
        MerchantRecipe recipe = new MerchantRecipe(enchantedBook, Integer.MAX_VALUE); // 無制限に取引可能
        
        // 必要な材料を設定（エメラルド x emeraldCost）
        recipe.addIngredient(new ItemStack(Material.EMERALD, emeraldCost));
        
        // 追加の材料（本）を設定
        recipe.addIngredient(new ItemStack(Material.BOOK, 1));
        
        // The trading player gains experience from each use, and the villager gains 10 toward its
        // own trade level.
        recipe.setExperienceReward(true); // 経験値報酬を設定
        recipe.setVillagerExperience(10); // 村人の経験値報酬
        
        return recipe;
    }

    /**
     * カスタムエンチャントメント本を作成
     */
    public ItemStack createEnchantmentBook(CustomEnchantment enchantment, int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        
        // getItemMeta can yield null, and returning null lets callers drop the book.
        if (meta == null) {
            return null;
        }
        
        // 表示名を設定
        Component displayName = Component.text(enchantment.getFullDisplayName(level))
                .color(NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false);
        // Italic is switched off on the name and every lore line because the client otherwise
        // shows custom names and lore in italics.
        meta.displayName(displayName);
        
        // Loreを追加
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("カスタムエンチャント")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        
        // エンチャントメントの効果説明を追加
        double effectValue = enchantment.calculateEffect(level);
        // Example: if calculateEffect(1) returned 10.0 for movement_speed, the line would read
        // 移動速度 +10.0%. The double is concatenated as is, so whole numbers still show ".0".
        String description = getEnchantmentDescription(enchantment.getId(), effectValue);
        lore.add(Component.text(description)
                .color(NamedTextColor.DARK_PURPLE)
                .decoration(TextDecoration.ITALIC, false));
        
        // A blank lore line separates the effect text from the usage hint below it.
        lore.add(Component.empty());
        lore.add(Component.text("金床で防具に適用可能")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));
        
        meta.lore(lore);
        
        // カスタムエンチャントデータをPersistentDataContainerに保存
        meta.getPersistentDataContainer().set(plugin.getEnchantmentManager().getEnchantIdKey(0), 
                PersistentDataType.STRING, enchantment.getId());
        // Id and level go under index 0 only, so a book carries a single enchantment. The level is
        // stored as an integer to match the type the manager's reader requests.
        meta.getPersistentDataContainer().set(plugin.getEnchantmentManager().getEnchantLevelKey(0), 
                PersistentDataType.INTEGER, level);
        
        // The meta was edited as a separate object, so without setItemMeta the name, lore and data
        // would not reach the book.
        book.setItemMeta(meta);
        return book;
    }

    /**
     * エンチャントメントの説明を取得
     */
    private String getEnchantmentDescription(String enchantId, double effectValue) {
        // Only these six ids have text. Any other registered id, even an enabled one, gets the
        // generic unknown-effect label.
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
     * 設定された取引のリストを取得
     */
    public List<MerchantRecipe> getTrades() {
        // Returns a copy so callers can change their list without touching the stored one. The
        // recipe objects themselves are shared.
        return new ArrayList<>(enchantmentTrades);
    }
}

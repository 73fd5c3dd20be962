/*
 * Keeps a registry of custom enchantments by id and reads the enchant levels stored in an item's
 * persistent data. Each enchant on an item is a pair of keys under the enchantplus namespace,
 * enchant_id_N (string) and enchant_level_N (integer), with N counting up from 0. Player effects
 * come from summing levels across armor slots, then applying each registered, enabled enchant the
 * player has permission for. updatePlayerEffects first removes every registered effect, so effects
 * from armor that was taken off do not linger.
 */
package jp.evralio.enchantpack.module.enchantplus.manager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.CustomEnchantment;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * エンチャント管理クラス
 * PersistentDataを使用して防具アイテムにカスタムエンチャントを保存
 */
public class EnchantmentManager {

    private final EnchantPlusModule plugin;
    /**
     * Keyed by enchantment id in a HashMap, so iteration order, and with it the order of trades
     * built from getAllEnchantments, is not fixed.
     */
    private final Map<String, CustomEnchantment> customEnchantments;


    public EnchantmentManager(EnchantPlusModule plugin) {
        this.plugin = plugin;
        this.customEnchantments = new HashMap<>();
    }

    /**
     * カスタムエンチャントを登録
     */
    public void registerEnchantment(CustomEnchantment enchantment) {
        // Registering a second enchantment with an id already present replaces the earlier one.
        customEnchantments.put(enchantment.getId(), enchantment);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info("Registered enchantment: " + enchantment.getDisplayName());
        }
    }

    /**
     * IDからカスタムエンチャントを取得
     */
    public CustomEnchantment getEnchantment(String id) {
        return customEnchantments.get(id);
    }

    /**
     * 全てのカスタムエンチャントを取得
     */
    public Collection<CustomEnchantment> getAllEnchantments() {
        // Returns the map's live values view, not a snapshot, so later registrations show up in
        // it.
        return customEnchantments.values();
    }

    /**
     * アイテムから全てのカスタムエンチャントを取得（複数対応）
     * @return エンチャントIDとレベルのMap
     */
    public Map<String, Integer> getEnchantsFromItem(ItemStack item) {
        Map<String, Integer> enchants = new HashMap<>();

        if (item == null || !item.hasItemMeta()) {
            // A new map is returned on each call, empty for null items or items without meta.
            return enchants;
        }

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();

        // 複数のエンチャントをインデックスで取得
        int index = 0;
        while (true) {
            NamespacedKey idKey = new NamespacedKey("enchantplus", "enchant_id_" + index);
            NamespacedKey levelKey = new NamespacedKey("enchantplus", "enchant_level_" + index);

            // Scanning stops at the first index with no string id, so entries after a gap in the
            // numbering are never read.
            if (!pdc.has(idKey, PersistentDataType.STRING)) {
                break; // これ以上エンチャントがない
            }

            String enchantId = pdc.get(idKey, PersistentDataType.STRING);
            Integer level = pdc.get(levelKey, PersistentDataType.INTEGER);

            // An index whose level is missing or not stored as an integer is skipped, but scanning
            // goes on to the next index.
            if (enchantId != null && level != null) {
                // If the same id appears at two indices, the later index overwrites the earlier
                // level instead of adding to it.
                enchants.put(enchantId, level);
            }

            index++;
        }

        return enchants;
    }

    /**
     * プレイヤーの全装備から全てのカスタムエンチャントのレベルを取得
     * @return エンチャントIDと合計レベルのMap
     */
    public Map<String, Integer> getTotalEnchantmentLevels(Player player) {
        Map<String, Integer> totalLevels = new HashMap<>();
        ItemStack[] armor = player.getInventory().getArmorContents();

        if (armor == null) {
            return totalLevels;
        }

        for (ItemStack item : armor) {
            if (item != null) {
                Map<String, Integer> itemEnchants = getEnchantsFromItem(item);

                // 各エンチャントのレベルを累積
                for (Map.Entry<String, Integer> entry : itemEnchants.entrySet()) {
                    // Levels of the same id on different pieces add up; for example, a helmet at 2
                    // and boots at 3 give 5.
                    totalLevels.merge(entry.getKey(), entry.getValue(), Integer::sum);
                }
            }
        }

        return totalLevels;
    }

    /**
     * プレイヤーの全装備から取得したエンチャントエフェクトを適用
     */
    public void applyAllEffects(Player player) {
        Map<String, Integer> totalLevels = getTotalEnchantmentLevels(player);

        // 各エンチャントのエフェクトを適用
        for (Map.Entry<String, Integer> entry : totalLevels.entrySet()) {
            // Ids found on items but never registered give null and are ignored.
            CustomEnchantment enchant = getEnchantment(entry.getKey());

            // エンチャントが無効な場合はスキップ
            if (enchant == null || !enchant.isEnabled()) {
                continue;
            }

            // 使用権限がない場合はエフェクトを削除
            if (!canUseEnchant(player, entry.getKey())) {
                // Without permission, the effect is actively removed rather than just left
                // unapplied.
                enchant.removeEffect(player);
                continue;
            }

            // The enchantment receives the combined level from all armor pieces, not a per-piece
            // level.
            enchant.applyEffect(player, entry.getValue());
        }
    }

    /**
     * エンチャントの使用権限をチェック
     */
    public boolean canUseEnchant(Player player, String enchantId) {
        // The node is enchantplus.enchant. followed by the id, for example
        // enchantplus.enchant.thorns.
        return player.hasPermission("enchantplus.enchant." + enchantId);
    }

    /**
     * プレイヤーの全エンチャントエフェクトを削除
     */
    public void removeAllEffects(Player player) {
        // Every registered enchantment is cleared, whether or not it is enabled or currently worn.
        for (CustomEnchantment enchant : customEnchantments.values()) {
            enchant.removeEffect(player);
        }
    }

    /**
     * プレイヤーのエフェクトを更新
     */
    public void updatePlayerEffects(Player player) {
        // 一度全てのエフェクトを削除してから再適用
        removeAllEffects(player);
        // The order matters: applying before removing would wipe out the effects just applied.
        applyAllEffects(player);
    }

    /**
     * リロード時に全プレイヤーのエフェクトを更新
     */
    public void reloadEnchantments() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayerEffects(player);
        }

        // The player count is read again at logging time rather than counted during the loop.
        plugin.getPlugin().getLogger().info(
            "Reloaded enchantments for " + Bukkit.getOnlinePlayers().size() + " players."
        );
    }

    /**
     * プレイヤーの特定のカスタムエンチャントの合計レベルを取得
     */
    public int getTotalEnchantLevel(Player player, String enchantId) {
        // Sums a single id over the armor slots, giving the same total that
        // getTotalEnchantmentLevels would hold for that id.
        int totalLevel = 0;
        ItemStack[] armor = player.getInventory().getArmorContents();

        if (armor != null) {
            for (ItemStack item : armor) {
                if (item != null) {
                    totalLevel += getEnchantLevel(item, enchantId);
                }
            }
        }

        return totalLevel;
    }

    /**
     * アイテムに付与された特定のカスタムエンチャントのレベルを取得
     */
    public int getTotalEnchantLevel(ItemStack item, String enchantId) {
        // Despite its name, this overload only reads one item and does no summing.
        return getEnchantLevel(item, enchantId);
    }

    /**
     * アイテムに付与された特定のカスタムエンチャントのレベルを取得
     */
    private int getEnchantLevel(ItemStack item, String enchantId) {
        if (item == null || !item.hasItemMeta()) {
            return 0;
        }

        Map<String, Integer> enchants = getEnchantsFromItem(item);
        // Returns 0 when the item does not carry the id.
        return enchants.getOrDefault(enchantId, 0);
    }

    /**
     * PersistentDataのNamespacedKeyを取得
     */
    public NamespacedKey getEnchantIdKey(int index) {
        // Builds the same key format that getEnchantsFromItem scans for, so code writing enchant
        // data should use these keys to stay readable.
        return new NamespacedKey("enchantplus", "enchant_id_" + index);
    }

    public NamespacedKey getEnchantLevelKey(int index) {
        return new NamespacedKey("enchantplus", "enchant_level_" + index);
    }
}

/*
 * Keeps a registry of custom enchantments keyed by id and turns the enchantment data stored on a
 * player's armor into live effects. Item data is read from numbered persistent-data key pairs, and
 * the levels of the same id are summed across all armor pieces. Each registered, enabled
 * enchantment is then applied with that total. A refresh first clears every registered
 * enchantment's effect and then applies, so armor that was taken off leaves no effect behind.
 */
package jp.evralio.enchantpack.module.customenchants.managers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.enchantments.CustomEnchantment;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * カスタムエンチャントメントの登録と管理を行うクラス
 */
public class EnchantmentManager {
    private final CustomEnchantsModule plugin;
    /**
     * Keyed by each enchantment's getId(). Being a HashMap, the order in which getAllEnchantments
     * and removeAllEffects visit entries is unspecified.
     */
    private final Map<String, CustomEnchantment> customEnchantments;
    
    private final NamespacedKey enchantIdKey;
    private final NamespacedKey enchantLevelKey;

    public EnchantmentManager(CustomEnchantsModule plugin) {
        this.plugin = plugin;
        this.customEnchantments = new HashMap<>();
        this.enchantIdKey = new NamespacedKey("customenchants", "enchant_id");
        this.enchantLevelKey = new NamespacedKey("customenchants", "enchant_level");
    }

    /**
     * カスタムエンチャントメントを登録する
     */
    public void registerEnchantment(CustomEnchantment enchantment) {
        // Registering a second enchantment with an id already present replaces the first. The
        // debug line is logged only when the module config's debug flag is true.
        customEnchantments.put(enchantment.getId(), enchantment);
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger()
                    .info("Registered enchantment: " + enchantment.getDisplayName());
        }
    }

    /**
     * IDでカスタムエンチャントメントを取得する
     */
    public CustomEnchantment getEnchantment(String id) {
        // Returns null for an id that was never registered, and applyAllEffects relies on that to
        // skip ids found on items.
        return customEnchantments.get(id);
    }

    /**
     * 全てのカスタムエンチャントメントを取得する
     */
    public Collection<CustomEnchantment> getAllEnchantments() {
        // This is the map's live values view, not a copy, so it reflects later registrations.
        return customEnchantments.values();
    }

    /**
     * アイテムからカスタムエンチャントメントの情報を取得する
     */
    public Map<String, Integer> getEnchantsFromItem(ItemStack item) {
        Map<String, Integer> enchants = new HashMap<>();
        
        // A null item or one without meta yields an empty mutable map rather than null, so callers
        // can iterate without checks.
        if (item == null || !item.hasItemMeta()) {
            return enchants;
        }

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        
        // 複数のエンチャントを保存できるように、数値接尾辞を使用
        int index = 0;
        // Scans index 0, 1, 2 and so on, and stops at the first index with no string id, so any
        // pairs after a gap are never read. Example: ids at 0 and 1 but none at 2 give two
        // entries.
        while (true) {
            NamespacedKey idKey = new NamespacedKey("customenchants", "enchant_id_" + index);
            NamespacedKey levelKey = new NamespacedKey("customenchants", "enchant_level_" + index);
            
            if (!pdc.has(idKey, PersistentDataType.STRING)) {
                break;
            }
            
            String enchantId = pdc.get(idKey, PersistentDataType.STRING);
            Integer level = pdc.get(levelKey, PersistentDataType.INTEGER);
            
            // An id without an integer level is skipped, but the scan still advances. If two
            // indexes hold the same id, the later level overwrites the earlier one.
            if (enchantId != null && level != null) {
                enchants.put(enchantId, level);
            }
            
            index++;
        }
        
        return enchants;
    }

    /**
     * プレイヤーが装備している全防具のエンチャントメントレベルを合計する
     */
    public Map<String, Integer> getTotalEnchantmentLevels(Player player) {
        Map<String, Integer> totalLevels = new HashMap<>();
        
        ItemStack[] armor = player.getInventory().getArmorContents();
        if (armor == null) {
            return totalLevels;
        }
        
        // Empty armor slots come back as null and are skipped.
        for (ItemStack item : armor) {
            if (item != null) {
                Map<String, Integer> itemEnchants = getEnchantsFromItem(item);
                for (Map.Entry<String, Integer> entry : itemEnchants.entrySet()) {
                    // merge adds up levels of the same id across pieces. Example: a helmet with
                    // movement_speed 2 and boots with movement_speed 1 give movement_speed 3.
                    totalLevels.merge(entry.getKey(), entry.getValue(), Integer::sum);
                }
            }
        }
        
        return totalLevels;
    }

    /**
     * プレイヤーに全てのカスタムエンチャントメントの効果を適用する
     */
    public void applyAllEffects(Player player) {
        Map<String, Integer> totalLevels = getTotalEnchantmentLevels(player);
        
        // Ids that are unregistered or disabled are ignored, and the summed level is passed whole
        // to applyEffect.
        for (Map.Entry<String, Integer> entry : totalLevels.entrySet()) {
            CustomEnchantment enchant = getEnchantment(entry.getKey());
            if (enchant != null && enchant.isEnabled()) {
                enchant.applyEffect(player, entry.getValue());
            }
        }
    }

    /**
     * プレイヤーの全てのカスタムエンチャントメント効果を削除する
     */
    public void removeAllEffects(Player player) {
        // Calls removeEffect on every registered enchantment, whether or not it is enabled and
        // whether or not the player's gear carries it.
        for (CustomEnchantment enchant : customEnchantments.values()) {
            enchant.removeEffect(player);
        }
    }

    /**
     * プレイヤーのカスタムエンチャントメント効果を再計算・適用する
     */
    public void updatePlayerEffects(Player player) {
        // まず全ての効果を削除
        removeAllEffects(player);
        
        // 新しい効果を適用
        applyAllEffects(player);
    }

    /**
     * 全てのプレイヤーの効果を再計算する
     */
    public void reloadEnchantments() {
        // Each online player goes through updatePlayerEffects, so effects are cleared and then
        // rebuilt from current armor.
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayerEffects(player);
        }
        
        plugin.getPlugin().getLogger()
                .info("Reloaded enchantments for " + Bukkit.getOnlinePlayers().size() + " players.");
    }

    /**
     * Builds the same numbered id key that getEnchantsFromItem scans. Writers must fill indexes
     * from 0 without gaps, or later entries are never read back.
     */
    public NamespacedKey getEnchantIdKey(int index) {
        return new NamespacedKey("customenchants", "enchant_id_" + index);
    }

    /**
     * A pair is read only when this integer key and the string id key at the same index are both
     * set.
     */
    public NamespacedKey getEnchantLevelKey(int index) {
        return new NamespacedKey("customenchants", "enchant_level_" + index);
    }
}

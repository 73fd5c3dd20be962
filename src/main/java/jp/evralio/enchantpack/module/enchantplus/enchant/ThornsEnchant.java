package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;

/**
 * Thorns Enchantment
 * Enhanced Thorns with 5% reflect chance and 0.5 reflect damage per level.
 * 棘の鎧強化エンチャント
 * - 反射確率: 5% per level
 * - 反射ダメージ: レベル毎に0.5増加
 */
public class ThornsEnchant extends CustomEnchantment {
    
    public ThornsEnchant(EnchantPlusModule plugin) {
        super(plugin, "thorns", "thorns");
    }
    @Override
    public String getDisplayName() {
        return "棘の鎧強化";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // No persistent effect here, just log if debug is enabled
        if (plugin.getConfig().getBoolean("debug", false) && totalLevel > 0) {
            // The chance is capped at 100%. Level 3 logs 15% and 1.5 damage; from level 20 on, the
            // chance shows as 100%.
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Thorns: Level " + totalLevel + 
                " (reflect chance: " + Math.min(100, totalLevel * 5) + "%, " + 
                "damage: " + (totalLevel * 0.5) + ")"
            );
        }
    }
    
    /**
     * applyEffect sets no potion or attribute on the player, so there is nothing to undo here.
     */
    @Override
    public void removeEffect(Player player) {
        // Nothing to remove
    }
}

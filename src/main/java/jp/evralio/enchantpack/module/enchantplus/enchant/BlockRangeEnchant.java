/*
 * Gives extra block reach through a modifier on the player's BLOCK_INTERACTION_RANGE attribute,
 * named by this enchantment's key. applyEffect first removes any earlier modifier with that key,
 * then adds base_value × total level as a flat number of blocks. removeEffect strips only
 * modifiers with that key, so reach changes from other sources stay.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * 探索範囲エンチャント (Block Interaction Range)
 */
public class BlockRangeEnchant extends CustomEnchantment {

    public BlockRangeEnchant(EnchantPlusModule plugin) {
        super(plugin, "block_range", "block_range");
    }

    @Override
    public String getDisplayName() {
        return "ブロック探索範囲";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        // If the server has no such attribute, the player is left unchanged, and a warning is
        // logged only in debug mode.
        AttributeInstance attribute = player.getAttribute(Attribute.BLOCK_INTERACTION_RANGE);
        if (attribute == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning("Block interaction range attribute not available in this version");
            }
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得
        double additionalRange = calculateEffect(totalLevel);

        // 新しいモディファイアを追加
        AttributeModifier modifier = new AttributeModifier(key, additionalRange,
                AttributeModifier.Operation.ADD_NUMBER);
        // With base_value 0.5, a total level of 4 adds 0.5 × 4 = 2.0 blocks to the reach.
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(player.getName() + " - Block Range: +" + additionalRange + " blocks");
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.BLOCK_INTERACTION_RANGE);
        if (attribute == null) {
            return;
        }

        // Removal goes by key, so repeated calls leave at most one modifier from this enchantment
        // on the player.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

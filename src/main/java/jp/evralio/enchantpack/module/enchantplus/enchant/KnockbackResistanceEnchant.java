/*
 * Adds knockback resistance through a flat modifier on the player's KNOCKBACK_RESISTANCE
 * attribute, named by this enchantment's key. base_value × total level is read as a percentage,
 * turned into a fraction and capped at 1.0. Any earlier modifier with the key is removed first, so
 * one player never carries two.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * ノックバック耐性エンチャント
 */
public class KnockbackResistanceEnchant extends CustomEnchantment {

    public KnockbackResistanceEnchant(EnchantPlusModule plugin) {
        super(plugin, "knockback_resistance", "knockback_resistance");
    }

    @Override
    public String getDisplayName() {
        return "ノックバック耐性";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.KNOCKBACK_RESISTANCE);
        if (attribute == null) {
            // A missing attribute logs a warning on every call, debug mode or not, and leaves the
            // player unchanged.
            plugin.getPlugin().getLogger().warning("Knockback resistance attribute not found!");
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得（例: レベル1で+10%なら、0.1を加算）
        double effectPercent = calculateEffect(totalLevel);
        // With base_value 10, a total level of 3 gives 30, so 0.3 is added. A total level of 12
        // gives 1.2, which the next step caps at 1.0.
        double resistance = effectPercent / 100.0; // パーセンテージを0-1の範囲に変換

        // ノックバック耐性上限 1.0（100%）
        resistance = Math.min(resistance, 1.0);

        // 新しいモディファイアを追加
        AttributeModifier modifier = new AttributeModifier(key, resistance,
                AttributeModifier.Operation.ADD_NUMBER);
        // The cap bounds only this modifier, not the attribute total, because modifiers from other
        // sources still add to it.
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            // The log shows the percentage before the cap, so it can read +120% when only 1.0 was
            // applied.
            plugin.getPlugin().getLogger().info(player.getName() + " - Knockback Resistance: +" + effectPercent + "%");
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.KNOCKBACK_RESISTANCE);
        if (attribute == null) {
            return;
        }

        // Only modifiers with this enchantment's key are removed, so resistance from other sources
        // stays.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

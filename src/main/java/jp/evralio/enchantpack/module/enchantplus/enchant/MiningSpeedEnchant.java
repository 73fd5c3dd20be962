/*
 * Speeds up block breaking by a percentage: calculateEffect turns the summed level into a percent,
 * which is divided by 100 and added as one keyed MULTIPLY_SCALAR_1 modifier on BLOCK_BREAK_SPEED.
 * applyEffect removes the keyed modifier first, so a recount replaces the bonus rather than adding
 * a second one, and removeEffect strips only modifiers carrying this key.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * 採掘速度上昇エンチャント (Block Break Speed)
 */
public class MiningSpeedEnchant extends CustomEnchantment {

    public MiningSpeedEnchant(EnchantPlusModule plugin) {
        super(plugin, "mining_speed", "mining_speed");
    }

    @Override
    public String getDisplayName() {
        return "採掘速度上昇";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        // Zero or negative levels remove the modifier instead of applying one.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.BLOCK_BREAK_SPEED);
        // A missing attribute leaves the player untouched; the warning is written only when debug
        // is on.
        if (attribute == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning("Block break speed attribute not available in this version");
            }
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得（例: レベル1で+10%なら、0.1を加算）
        double effectPercent = calculateEffect(totalLevel);
        // No upper cap is applied here, unlike knockback resistance: a percent of 150 becomes 1.5
        // and yields ×2.5 speed.
        double multiplier = effectPercent / 100.0; // パーセンテージを倍率に変換

        // MULTIPLY_SCALAR_1 scales the value by (1 + amount), so 0.3 means ×1.3 mining speed.
        AttributeModifier modifier = new AttributeModifier(key, multiplier,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            // The log shows the percent before division, as a double, e.g. "+30.0%" for 30.
            plugin.getPlugin().getLogger().info(player.getName() + " - Mining Speed: +" + effectPercent + "%");
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.BLOCK_BREAK_SPEED);
        // With no attribute there can be no modifier to remove.
        if (attribute == null) {
            return;
        }

        // Only modifiers carrying this enchantment's key are removed.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

/*
 * Raises walking speed through a MULTIPLY_SCALAR_1 modifier on the player's MOVEMENT_SPEED
 * attribute, named by this enchantment's key. base_value × total level is read as a percentage,
 * and removeEffect strips only that key's modifier.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * 移動速度上昇エンチャント
 */
public class MovementSpeedEnchant extends CustomEnchantment {

    public MovementSpeedEnchant(EnchantPlusModule plugin) {
        super(plugin, "movement_speed", "movement_speed");
    }

    @Override
    public String getDisplayName() {
        return "移動速度上昇";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attribute == null) {
            plugin.getPlugin().getLogger().warning("Movement speed attribute not found!");
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得（例: レベル1で+20%なら、0.2を加算）
        double effectPercent = calculateEffect(totalLevel);
        // With base_value 20, a total level of 1 gives 0.2. Unlike knockback resistance, nothing
        // caps this value.
        double multiplier = effectPercent / 100.0; // パーセンテージを倍率に変換

        // 新しいモディファイアを追加（MULTIPLY_SCALAR_1で基本値からの倍率加算）
        AttributeModifier modifier = new AttributeModifier(key, multiplier,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        // MULTIPLY_SCALAR_1 multiplies the attribute's running total by 1 + amount. For 0.2 this
        // means × 1.2, so a base speed of 0.1 becomes 0.12, together with any flat additions made
        // earlier.
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(player.getName() + " - Movement Speed: +" + effectPercent + "%");
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attribute == null) {
            return;
        }

        // Removal goes by key, so repeated calls never stack modifiers, and speed changes from
        // other sources stay.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

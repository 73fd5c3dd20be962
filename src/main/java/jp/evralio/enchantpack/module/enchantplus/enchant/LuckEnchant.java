/*
 * Gives a player extra luck through one ADD_NUMBER modifier on the LUCK attribute, tagged with
 * this enchantment's key and sized by calculateEffect from the summed level. applyEffect clears
 * the keyed modifier before adding the new one, so repeated calls replace the bonus instead of
 * stacking it, and removeEffect serves both the level-zero path and that clean-up.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * 幸運上昇エンチャント (Luck)
 */
public class LuckEnchant extends CustomEnchantment {

    public LuckEnchant(EnchantPlusModule plugin) {
        // The same string fills both identifier arguments of CustomEnchantment.
        super(plugin, "luck", "luck");
    }

    @Override
    public String getDisplayName() {
        // The anvil GUI shows this name followed by a Roman level, giving "幸運の加護 II" for level 2.
        return "幸運の加護";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        // Zero or negative levels remove the modifier instead of applying one.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.LUCK);
        // When the server has no luck attribute, nothing about the player changes and the warning
        // is written only when debug is set in the config.
        if (attribute == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning("Luck attribute not available in this version");
            }
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得
        double amount = calculateEffect(totalLevel);

        // ADD_NUMBER adds base_value × level, e.g. 0.5 × 4 = +2. removeEffect ran first, so only
        // one modifier with this key exists.
        AttributeModifier modifier = new AttributeModifier(key, amount,
                AttributeModifier.Operation.ADD_NUMBER);
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(player.getName() + " - Luck: +" + amount);
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.LUCK);
        // Without the attribute no modifier can exist, so there is nothing to remove.
        if (attribute == null) {
            return;
        }

        // Only modifiers carrying this enchantment's key are removed.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

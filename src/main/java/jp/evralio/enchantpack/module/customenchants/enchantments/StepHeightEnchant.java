/*
 * Raises the height a player can step up by adding base value times total level as an ADD_NUMBER
 * modifier tagged with this enchantment's key. Each apply removes the previous keyed modifier
 * first, and a non-positive total only removes it.
 */
package jp.evralio.enchantpack.module.customenchants.enchantments;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * 段差上限解除エンチャント (Step Height Attribute)
 */
public class StepHeightEnchant extends CustomEnchantment {

    public StepHeightEnchant(CustomEnchantsModule plugin) {
        super(plugin, "step_height", "step_height");
    }

    @Override
    public String getDisplayName() {
        return "段差上限解除";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.STEP_HEIGHT);
        // A missing attribute is skipped, with a warning only when debug is on.
        if (attribute == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning("Step height attribute not available in this version");
            }
            return;
        }

        // 既存のモディファイアを削除
        removeEffect(player);

        // 設定から効果値を取得（例: 2なら+2ブロック分の段差上昇）
        double additionalHeight = calculateEffect(totalLevel);

        // 新しいモディファイアを追加
        AttributeModifier modifier = new AttributeModifier(key, additionalHeight,
                AttributeModifier.Operation.ADD_NUMBER);
        // Base 0.5 at total level 2 adds 1.0 block of step height. Because the keyed modifier was
        // cleared above, a lower level fully replaces a higher one.
        attribute.addModifier(modifier);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(player.getName() + " - Step Height: +" + additionalHeight + " blocks");
        }
    }

    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.STEP_HEIGHT);
        if (attribute == null) {
            return;
        }

        // Deletes every modifier carrying this key, so duplicates are cleared too; modifiers from
        // other sources stay.
        attribute.getModifiers().stream()
                .filter(mod -> mod.getKey().equals(this.key))
                .forEach(attribute::removeModifier);
    }
}

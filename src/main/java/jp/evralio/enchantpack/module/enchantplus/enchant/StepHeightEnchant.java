/*
 * Raises a player's step height with an ADD_NUMBER attribute modifier tagged with the inherited
 * key and sized by calculateEffect(totalLevel). applyEffect clears any modifier with that key
 * before adding the new one, so repeated calls at changing levels replace the boost rather than
 * stack it. removeEffect matches modifiers by key only, so other modifiers on the attribute stay.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * Step Height Enchantment
 * Increases the player's step height attribute based on enchant level.
 * 段差上限解除エンチャント
 */
public class StepHeightEnchant extends CustomEnchantment {
    
    public StepHeightEnchant(EnchantPlusModule plugin) {
        super(plugin, "step_height", "step_height");
    }
    @Override
    public String getDisplayName() {
        return "段差上限解除";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A level of zero or below clears the boost and stops, so calling with 0 is how the effect
        // is turned off.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        AttributeInstance attribute = player.getAttribute(Attribute.STEP_HEIGHT);
        // Without the attribute nothing changes, and the warning appears only when debug is on.
        if (attribute == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning(
                    "Step height attribute not available"
                );
            }
            return;
        }
        
        // Remove existing modifier
        removeEffect(player);
        
        // Calculate additional step height
        double additionalHeight = calculateEffect(totalLevel);
        
        // Create new modifier (use ADD_NUMBER inside the attribute)
        AttributeModifier modifier = new AttributeModifier(
            key,
            additionalHeight,
            AttributeModifier.Operation.ADD_NUMBER
        );
        
        // Adding after the earlier removal keeps one modifier with this key from this path.
        attribute.addModifier(modifier);
        
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Step Height: +" + additionalHeight + " blocks"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.STEP_HEIGHT);
        
        // Same missing-attribute case: nothing to remove.
        if (attribute == null) {
            return;
        }
        
        // Remove our modifier
        attribute.getModifiers().stream()
            .filter(mod -> mod.getKey().equals(key))
            .forEach(attribute::removeModifier);
    }
}

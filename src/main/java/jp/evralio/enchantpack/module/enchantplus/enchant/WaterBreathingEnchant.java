package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Water Breathing Enchantment
 * Continuously grants the player Water Breathing effect.
 * Only requires 1 level to activate.
 * 水中呼吸延長エンチャント
 */
public class WaterBreathingEnchant extends CustomEnchantment {
    
    public WaterBreathingEnchant(EnchantPlusModule plugin) {
        super(plugin, "water_breathing", "water_breathing");
    }
    @Override
    public String getDisplayName() {
        return "水中呼吸延長";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes Water Breathing whatever its source, because
        // removal goes by effect type. A potion the player drank is cleared too.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Apply Water Breathing effect with very long duration
        // Water Breathing doesn't scale by level, always level 0
        PotionEffect waterBreathing = new PotionEffect(
            PotionEffectType.WATER_BREATHING,
            Integer.MAX_VALUE,  // Infinite duration
            0,  // Level 0 (always)
            false,  // No ambient particles
            false,  // No particles
            false   // No icon
        );
        
        // A duration of Integer.MAX_VALUE ticks keeps the effect running. Any level from 1 up
        // gives the same single effect.
        player.addPotionEffect(waterBreathing);
        
        // Logs only when the config's debug flag is true, which defaults to false.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Water Breathing (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.WATER_BREATHING);
    }
}

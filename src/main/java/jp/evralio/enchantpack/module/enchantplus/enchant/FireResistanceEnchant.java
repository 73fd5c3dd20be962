package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Fire Resistance Enchantment
 * Continuously grants the player Fire Resistance effect.
 * Only requires 1 level to activate.
 * 炎耐性エンチャント
 */
public class FireResistanceEnchant extends CustomEnchantment {
    
    public FireResistanceEnchant(EnchantPlusModule plugin) {
        super(plugin, "fire_resistance", "fire_resistance");
    }
    @Override
    public String getDisplayName() {
        return "炎耐性";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes Fire Resistance whatever its source, because
        // removal goes by effect type. A potion the player drank is cleared too.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Apply Fire Resistance effect with very long duration
        // Fire Resistance doesn't scale by level, always level 0
        PotionEffect fireResistance = new PotionEffect(
            PotionEffectType.FIRE_RESISTANCE,
            Integer.MAX_VALUE,  // Infinite duration
            0,  // Level 0 (always)
            false,  // No ambient particles
            false,  // No particles
            false   // No icon
        );
        
        // A duration of Integer.MAX_VALUE ticks keeps the effect running. Any level from 1 up
        // gives the same single effect.
        player.addPotionEffect(fireResistance);
        
        // Logs only when the config's debug flag is true, which defaults to false.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Fire Resistance (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
    }
}

package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Night Vision Enchantment
 * Continuously grants the player Night Vision effect.
 * 夜間視覚エンチャント
 */
public class NightVisionEnchant extends CustomEnchantment {
    
    public NightVisionEnchant(EnchantPlusModule plugin) {
        super(plugin, "night_vision", "night_vision");
    }
    @Override
    public String getDisplayName() {
        return "暗視能力";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes Night Vision whatever its source, because removal
        // goes by effect type. A potion the player drank is cleared too.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Apply Night Vision effect with very long duration
        // Night Vision doesn't scale by level, always level 0
        PotionEffect nightVision = new PotionEffect(
            PotionEffectType.NIGHT_VISION,
            Integer.MAX_VALUE,  // Infinite duration
            0,  // Level 0 (always)
            false,  // No ambient particles
            false,  // No particles
            false   // No icon
        );
        
        // A duration of Integer.MAX_VALUE ticks keeps the effect running. Each call adds it to the
        // player again.
        player.addPotionEffect(nightVision);
        
        // Logs only when the config's debug flag is true, which defaults to false.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Night Vision (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }
}

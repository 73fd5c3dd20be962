package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Invisibility Enchantment
 * Continuously grants the player Invisibility effect.
 * 透明化エンチャント
 */
public class InvisibilityEnchant extends CustomEnchantment {
    
    public InvisibilityEnchant(EnchantPlusModule plugin) {
        super(plugin, "invisibility", "invisibility");
    }
    @Override
    public String getDisplayName() {
        return "透明化";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes Invisibility whatever its source, because removal
        // goes by effect type. A potion the player drank is cleared too.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Apply Invisibility effect with very long duration
        // Invisibility doesn't scale by level, always level 0
        PotionEffect invisibility = new PotionEffect(
            PotionEffectType.INVISIBILITY,
            Integer.MAX_VALUE,  // Infinite duration
            0,  // Level 0 (always)
            false,  // No ambient particles
            false,  // No particles
            false   // No icon
        );
        
        // A duration of Integer.MAX_VALUE ticks keeps the effect running. Each call adds it to the
        // player again.
        player.addPotionEffect(invisibility);
        
        // Logs only when the config's debug flag is true, which defaults to false.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Invisibility (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
    }
}

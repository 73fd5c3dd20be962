package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Slow Falling Enchantment
 * Continuously grants the player Slow Falling effect.
 * Allows player to glide downward safely.
 * 落下ダメージ無効エンチャント
 */
public class SlowFallingEnchant extends CustomEnchantment {
    
    public SlowFallingEnchant(EnchantPlusModule plugin) {
        super(plugin, "slow_falling", "slow_falling");
    }
    @Override
    public String getDisplayName() {
        return "落下ダメージ無効";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes Slow Falling whatever its source, because removal
        // goes by effect type. A potion the player drank is cleared too.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Apply Slow Falling effect with very long duration
        // Slow Falling doesn't scale by level, always level 0
        PotionEffect slowFalling = new PotionEffect(
            PotionEffectType.SLOW_FALLING,
            Integer.MAX_VALUE,  // Infinite duration
            0,  // Level 0 (always)
            false,  // No ambient particles
            false,  // No particles
            false   // No icon
        );
        
        // A duration of Integer.MAX_VALUE ticks keeps the effect running. Each call adds it to the
        // player again.
        player.addPotionEffect(slowFalling);
        
        // Logs only when the config's debug flag is true, which defaults to false.
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Slow Falling (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.SLOW_FALLING);
    }
}

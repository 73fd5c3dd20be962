package jp.evralio.enchantpack.module.enchantplus.listener;

import java.util.EnumSet;
import java.util.Map;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.ExperienceMultiplierEnchant;

import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.ExperienceOrb.SpawnReason;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;

/**
 * Listener to handle Experience Multiplier enchantment.
 * Multiplies experience gain based on total enchantment levels.
 * 経験値増加ブーストリスナー - 経験値獲得量を増加
 */
public class ExperienceListener implements Listener {
    
    /**
     * Every handler runs at HIGH priority and skips cancelled events, so it scales the amount left
     * after lower-priority listeners. The same rule covers direct gains and exp from mob kills,
     * mined blocks and fishing.
     */
    private final EnchantPlusModule plugin;
    
    public ExperienceListener(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handle general experience change events.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        int originalExp = event.getAmount();
        
        // Don't modify zero or negative experience (losing exp)
        if (originalExp <= 0 || (event.getSource() instanceof ExperienceOrb orb && EnumSet.of(
                SpawnReason.ENTITY_DEATH, SpawnReason.PLAYER_DEATH, SpawnReason.BLOCK_BREAK,
                SpawnReason.FISHING).contains(orb.getSpawnReason()))) {
            // Only gains are scaled. Zero or negative amounts pass through unchanged, and so do
            // orbs from kills, mined blocks and fishing, which were scaled when they dropped.
            return;
        }
        
        // Get total experience multiplier level
        int totalLevel = getExperienceMultiplierLevel(player);
        
        if (totalLevel > 0) {
            // Check permission node
            if (!plugin.getEnchantmentManager().canUseEnchant(player, "experience_multiplier")) {
                // A player with the enchant but without permission keeps the unscaled amount.
                return;
            }
            
            // Calculate multiplier
            double multiplier = calculateMultiplier(totalLevel);
            
            // Apply multiplier
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            // Rounding up means any multiplier above 1 adds at least one point: 3 exp at x1.5 is
            // 4.5, which becomes 5. At x1.0 the amount stays the same. The int cast clamps
            // anything above Integer.MAX_VALUE to that value. The 1e-9 keeps 10 exp at x1.1, which
            // comes out as 11.000000000000002, at 11.
            event.setAmount(newExp);
            
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                    String.format("%s - Exp Change: %d → %d (x%.2f)", 
                        player.getName(), originalExp, newExp, multiplier)
                );
            }
        }
    }
    
    /**
     * Handle entity death experience drops.
     * Ensures mob kills are properly multiplied.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Only process if killed by a player
        if (event.getEntity().getKiller() == null) {
            // Deaths without a player killer keep their normal drop. The killer's own level
            // decides the multiplier.
            return;
        }
        
        Player player = event.getEntity().getKiller();
        int originalExp = event.getDroppedExp();
        
        // Don't modify zero or negative experience
        if (originalExp <= 0) {
            return;
        }
        
        // Get total experience multiplier level
        int totalLevel = getExperienceMultiplierLevel(player);
        
        if (totalLevel > 0) {
            // Check permission node
            if (!plugin.getEnchantmentManager().canUseEnchant(player, "experience_multiplier")) {
                return;
            }
            
            // Calculate multiplier
            double multiplier = calculateMultiplier(totalLevel);
            
            // Apply multiplier
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            // This scales the exp the mob drops, not the killer's exp directly.
            event.setDroppedExp(newExp);
            
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                    String.format("%s - Entity Death: %d → %d (x%.2f)", 
                        player.getName(), originalExp, newExp, multiplier)
                );
            }
        }
    }
    
    /**
     * Handle block break experience drops.
     * Ensures ore mining is properly multiplied.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        int originalExp = event.getExpToDrop();
        
        // Don't modify zero experience
        if (originalExp <= 0) {
            // Blocks that drop no exp are skipped, so no lookup or permission check is made for
            // them.
            return;
        }
        
        // Get total experience multiplier level
        int totalLevel = getExperienceMultiplierLevel(player);
        
        if (totalLevel > 0) {
            // Check permission node
            if (!plugin.getEnchantmentManager().canUseEnchant(player, "experience_multiplier")) {
                return;
            }
            
            // Calculate multiplier
            double multiplier = calculateMultiplier(totalLevel);
            
            // Apply multiplier
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            event.setExpToDrop(newExp);
            
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                    String.format("%s - Block Break: %d → %d (x%.2f)", 
                        player.getName(), originalExp, newExp, multiplier)
                );
            }
        }
    }
    
    /**
     * Handle fishing experience.
     * Ensures fishing XP is properly multiplied.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only process when fish is caught
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            // Only a caught fish carries exp to scale. Every other fishing state is ignored.
            return;
        }
        
        Player player = event.getPlayer();
        int originalExp = event.getExpToDrop();
        
        // Don't modify zero experience
        if (originalExp <= 0) {
            return;
        }
        
        // Get total experience multiplier level
        int totalLevel = getExperienceMultiplierLevel(player);
        
        if (totalLevel > 0) {
            // Check permission node
            if (!plugin.getEnchantmentManager().canUseEnchant(player, "experience_multiplier")) {
                return;
            }
            
            // Calculate multiplier
            double multiplier = calculateMultiplier(totalLevel);
            
            // Apply multiplier
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            event.setExpToDrop(newExp);
            
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                    String.format("%s - Fishing: %d → %d (x%.2f)", 
                        player.getName(), originalExp, newExp, multiplier)
                );
            }
        }
    }
    
    /**
     * Get the total Experience Multiplier level from all sources.
     */
    private int getExperienceMultiplierLevel(Player player) {
        // Levels come summed over all sources. A player without the enchant gets 0 from the
        // default.
        Map<String, Integer> totalLevels = plugin.getEnchantmentManager().getTotalEnchantmentLevels(player);
        return totalLevels.getOrDefault("experience_multiplier", 0);
    }
    
    /**
     * Calculate exp multiplier from total enchant level.
     */
    private double calculateMultiplier(int level) {
        if (level <= 0) {
            // A non-positive level means no boost.
            return 1.0;
        }
        
        // The "experience_multiplier" entry must be an ExperienceMultiplierEnchant, or this cast
        // throws ClassCastException.
        ExperienceMultiplierEnchant enchant = (ExperienceMultiplierEnchant) 
            plugin.getEnchantmentManager().getEnchantment("experience_multiplier");
        
        if (enchant == null) {
            // If the enchant is not registered the multiplier is 1.0, which leaves every amount
            // unchanged after ceil.
            return 1.0;
        }
        
        return enchant.getMultiplier(level);
    }
}

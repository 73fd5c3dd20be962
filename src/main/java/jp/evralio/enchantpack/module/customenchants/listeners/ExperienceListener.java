/*
 * Scales the experience a player gains by a multiplier derived from the total
 * "experience_multiplier" level the enchantment manager reports for them. Kills, block breaks and
 * fishing are scaled where the drop amount is set, before any orb exists. onPlayerExpChange covers
 * other gains and skips orbs spawned for those reasons, so those are not multiplied twice. Each
 * handler computes the new amount with the same rounded-up formula and writes it back to the
 * event. When the config flag debug is true, it also logs the old amount, new amount, bonus and
 * multiplier.
 */
package jp.evralio.enchantpack.module.customenchants.listeners;

import java.util.EnumSet;
import java.util.Map;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.enchantments.ExperienceMultiplierEnchant;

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
 * 経験値倍増エンチャントの処理（全ての経験値取得行為）
 */
public class ExperienceListener implements Listener {

    /**
     * Module that supplies the config, logger and enchantment manager used by every handler.
     */
    private final CustomEnchantsModule plugin;

    public ExperienceListener(CustomEnchantsModule plugin) {
        this.plugin = plugin;
    }

    /**
     * プレイヤーの経験値変動（敵撃破、採掘など）を処理
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        int originalExp = event.getAmount();

        // Zero or negative amounts are left unchanged. Orbs from kills, mined blocks and fishing
        // were already scaled when they dropped.
        if (originalExp <= 0 || (event.getSource() instanceof ExperienceOrb orb && EnumSet.of(
                SpawnReason.ENTITY_DEATH, SpawnReason.PLAYER_DEATH, SpawnReason.BLOCK_BREAK,
                SpawnReason.FISHING).contains(orb.getSpawnReason()))) {
            return;
        }

        // 経験値倍増エンチャントの合計レベルを取得
        int totalLevel = getExperienceMultiplierLevel(player);

        if (totalLevel > 0) {
            // Only reached with a positive level, so calculateMultiplier's level guard is not what
            // skips scaling here.
            double multiplier = calculateMultiplier(totalLevel);
            // Rounding is upward, so any multiplier above 1 adds at least one point. For example,
            // 5 × 1.5 = 7.5 gives 8, and 1 × 1.1 gives 2. The 1e-9 keeps 10 × 1.1, which comes
            // out as 11.000000000000002, at 11.
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            // The bonus is computed only for the debug log line.
            int bonusExp = newExp - originalExp;

            event.setAmount(newExp);

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                        String.format("%s - Exp Change: %d → %d (+%d, x%.2f)",
                                player.getName(), originalExp, newExp, bonusExp, multiplier)
                );
            }
        }
    }

    /**
     * エンティティ撃破時の経験値を処理
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is set only when a player is credited with the kill, so other deaths drop
        // their normal amount.
        if (event.getEntity().getKiller() == null) {
            return;
        }

        Player player = event.getEntity().getKiller();
        int originalExp = event.getDroppedExp();

        if (originalExp <= 0) {
            return;
        }

        int totalLevel = getExperienceMultiplierLevel(player);

        if (totalLevel > 0) {
            double multiplier = calculateMultiplier(totalLevel);
            // Same formula as onPlayerExpChange. For example, 3 dropped with a 1.5 multiplier
            // gives 4.5, which rounds up to 5.
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            int bonusExp = newExp - originalExp;

            event.setDroppedExp(newExp);

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                        String.format("%s - Entity Death: %d → %d (+%d, x%.2f)",
                                player.getName(), originalExp, newExp, bonusExp, multiplier)
                );
            }
        }
    }

    /**
     * ブロック破壊時の経験値を処理
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        int originalExp = event.getExpToDrop();

        // Blocks that drop no experience return before the player's levels are looked up.
        if (originalExp <= 0) {
            return;
        }

        int totalLevel = getExperienceMultiplierLevel(player);

        if (totalLevel > 0) {
            double multiplier = calculateMultiplier(totalLevel);
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            int bonusExp = newExp - originalExp;

            event.setExpToDrop(newExp);

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                        String.format("%s - Block Break: %d → %d (+%d, x%.2f)",
                                player.getName(), originalExp, newExp, bonusExp, multiplier)
                );
            }
        }
    }

    /**
     * 釣り時の経験値を処理
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only a successful catch is scaled; every other fishing state returns at once.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            return;
        }

        Player player = event.getPlayer();
        int originalExp = event.getExpToDrop();

        if (originalExp <= 0) {
            return;
        }

        int totalLevel = getExperienceMultiplierLevel(player);

        if (totalLevel > 0) {
            double multiplier = calculateMultiplier(totalLevel);
            int newExp = (int) Math.ceil(originalExp * multiplier - 1e-9);
            int bonusExp = newExp - originalExp;

            event.setExpToDrop(newExp);

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                        String.format("%s - Fishing: %d → %d (+%d, x%.2f)",
                                player.getName(), originalExp, newExp, bonusExp, multiplier)
                );
            }
        }
    }

    /**
     * 経験値倍増エンチャントのレベルを取得
     */
    private int getExperienceMultiplierLevel(Player player) {
        Map<String, Integer> totalLevels = plugin.getEnchantmentManager().getTotalEnchantmentLevels(player);
        // An id missing from the totals counts as level 0, which turns scaling off in every
        // handler.
        return totalLevels.getOrDefault("experience_multiplier", 0);
    }

    /**
     * エンチャントレベルから倍率を計算
     */
    private double calculateMultiplier(int level) {
        // Returns 1.0, which leaves amounts unchanged, when the level is not positive or the
        // enchantment is not registered; otherwise the per-level value comes from the enchantment
        // definition.
        if (level <= 0) return 1.0;

        // 倍率はエンチャント定義から取得
        ExperienceMultiplierEnchant enchant =
                (ExperienceMultiplierEnchant)
                        plugin.getEnchantmentManager().getEnchantment("experience_multiplier");

        if (enchant == null) return 1.0;

        return enchant.getMultiplier(level);
    }
}

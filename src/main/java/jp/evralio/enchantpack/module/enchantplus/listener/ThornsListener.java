/*
 * When a player is hit by a living attacker, there is a chance that damage is reflected back,
 * based on the "thorns" custom-enchant levels summed across the player's worn armor. The handler
 * has ignoreCancelled set, so hits already cancelled never reflect. Chance is level × 5% capped at
 * 100%, and damage is level × 0.5; for example, a total level of 3 gives a 15% chance of 1.5
 * damage, and 20 or more always reflects.
 */
package jp.evralio.enchantpack.module.enchantplus.listener;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.manager.EnchantmentManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * 茨リスナー
 */
public class ThornsListener implements Listener {

    private final EnchantPlusModule plugin;

    public ThornsListener(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // プレイヤーがダメージを受ける場合のみ処理
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player victim = (Player) event.getEntity();

        // ダメージ元が生きている存在でない場合は処理しない
        if (!(event.getDamager() instanceof LivingEntity)) {
            // Projectiles such as arrows are not living entities, so ranged hits never trigger
            // reflection.
            return;
        }

        LivingEntity attacker = (LivingEntity) event.getDamager();

        // プレイヤーの茨レベルを取得
        int thornsLevel = getThornsLevel(victim);
        if (thornsLevel <= 0) {
            return;
        }

        // 茨エンチャント使用権限チェック
        if (!plugin.getEnchantmentManager().canUseEnchant(victim, "thorns")) {
            // The permission node checked is enchantplus.enchant.thorns, and it is only looked up
            // once the player actually wears thorns levels.
            return;
        }

        // 茨のダメージと確率を計算（レベルが高いほど強くなる）
        double reflectDamage = thornsLevel * 0.5; // レベルごとに0.5ダメージ
        double reflectChance = Math.min(1.0, thornsLevel * 0.05); // レベルごとに5%確率、最大100%

        // 一定確率で攻撃者に反撃ダメージを与える
        if (Math.random() < reflectChance) {
            // The reflected amount is dealt with no source entity passed to the damage call.
            attacker.damage(reflectDamage);

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info(
                    victim.getName() + " reflected " + reflectDamage + " damage to " + attacker.getName() +
                    " (thorns level " + thornsLevel + ")"
                );
            }
        }
    }

    /**
     * プレイヤーの茨レベルを取得（全装備の合計）
     */
    private int getThornsLevel(Player player) {
        EnchantmentManager manager = plugin.getEnchantmentManager();
        int totalLevel = 0;

        // 全装備スロットをチェック
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            if (armor != null) {
                // Reads the custom level stored in each piece's persistent data through
                // EnchantmentManager, not vanilla thorns; for example, four pieces at level 5 sum
                // to 20, which gives a 100% chance.
                totalLevel += manager.getTotalEnchantLevel(armor, "thorns");
            }
        }

        return totalLevel;
    }
}

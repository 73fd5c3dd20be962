package jp.evralio.enchantpack.module.customenchants.listeners;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * 防具の着脱に合わせてエンチャント効果を更新するリスナー
 */
public class ArmorEquipListener implements Listener {

    private final CustomEnchantsModule plugin;

    public ArmorEquipListener(CustomEnchantsModule plugin) {
        this.plugin = plugin;
    }

    /**
     * ログイン時に装備中の防具の効果を適用
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getEnchantmentManager().updatePlayerEffects(event.getPlayer());
    }

    /**
     * 防具の着脱時に効果を再計算
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onArmorChange(PlayerArmorChangeEvent event) {
        // The event fires once the slot already holds the new piece, so the recount sees it.
        // updatePlayerEffects removes every effect first, so a piece taken off leaves nothing.
        plugin.getEnchantmentManager().updatePlayerEffects(event.getPlayer());
    }
}

package jp.evralio.enchantpack.module.enchantplus.listener;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Listener to handle anvil right-click to open custom GUI.
 * Sneaking players can still open vanilla anvil.
 * 金床右クリックでカスタムGUIを開くリスナー
 * シフトクリックで通常の金床を開ける
 */
public class AnvilClickListener implements Listener {
    
    private final EnchantPlusModule plugin;
    
    public AnvilClickListener(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handle right-click on anvil block.
     * Opens custom GUI unless player is sneaking.
     * 右クリックで金床を開く
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onAnvilRightClick(PlayerInteractEvent event) {
        // Check if anvil click is enabled in config
        if (!plugin.getConfig().getBoolean("anvil-click.enabled", true)) {
            // Every anvil-click key defaults to true when missing. That means the GUI is on, the
            // permission is required, and sneaking falls back to the vanilla anvil.
            return;
        }
        
        // Only handle right-click on blocks
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        Block block = event.getClickedBlock();
        // getClickedBlock is nullable, so it is checked before the type test.
        if (block == null) {
            return;
        }
        
        // Check if block is an anvil
        if (block.getType() != Material.ANVIL && 
            block.getType() != Material.CHIPPED_ANVIL && 
            block.getType() != Material.DAMAGED_ANVIL) {
            // Plain, chipped and damaged anvils are all handled. Any other block leaves the event
            // untouched.
            return;
        }
        
        Player player = event.getPlayer();
        
        // Check permission if required
        if (plugin.getConfig().getBoolean("anvil-click.require-permission", true)) {
            if (!player.hasPermission("enchantplus.gui.use")) {
                player.sendMessage(
                    Component.text("権限がありません: enchantplus.gui.use")
                        .color(NamedTextColor.RED)
                );
                // The denial returns without cancelling the event, so the vanilla anvil
                // interaction still goes ahead after the message.
                return;
            }
        }
        
        // Allow sneaking players to use vanilla anvil
        if (plugin.getConfig().getBoolean("anvil-click.allow-vanilla-on-sneak", true)) {
            // The sneak check runs after the permission check. A player lacking permission
            // therefore gets the message even while sneaking.
            if (player.isSneaking()) {
                if (plugin.getConfig().getBoolean("debug", false)) {
                    plugin.getPlugin().getLogger().info(
                        player.getName() + " opened vanilla anvil (sneaking)"
                    );
                }
                return;  // Allow vanilla anvil - do not cancel event
            }
        }
        
        // Cancel vanilla GUI and open custom one
        event.setCancelled(true);
        
        // The event is cancelled before this, so the vanilla anvil screen does not open alongside
        // the custom one. Each click builds a new AnvilGUI.
        AnvilGUI gui = new AnvilGUI(player, plugin);
        gui.open();
        
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " opened custom anvil GUI by clicking anvil block"
            );
        }
    }
}

/*
 * Opens the custom anvil GUI for the player who runs /enchantplus, building a fresh AnvilGUI each
 * time. The console and players without enchantplus.gui.use get a red message instead. Arguments
 * are ignored and every path returns true, so no usage line is printed.
 */
package jp.evralio.enchantpack.module.enchantplus.command;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * カスタム金床GUIを開くコマンド (/enchantplus)
 */
public class GUICommand implements CommandExecutor {

    private final EnchantPlusModule plugin;

    public GUICommand(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("このコマンドはプレイヤーのみ実行できます。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // The GUI needs its own node, not the admin one, so it can be granted to ordinary players.
        if (!player.hasPermission("enchantplus.gui.use")) {
            player.sendMessage(Component.text("権限がありません: enchantplus.gui.use")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Each use builds a new GUI, which registers itself for this player.
        new AnvilGUI(player, plugin).open();
        return true;
    }
}

/*
 * Spawns a villager where the player stands and passes it to
 * VillagerTradeManager.setupVillagerTrades to turn it into an enchantment merchant. Only players
 * may run it, and only with enchantplus.admin, the same node EnchantCommand checks. Arguments are
 * ignored, and each run spawns one more villager.
 */
package jp.evralio.enchantpack.module.enchantplus.command;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.manager.VillagerTradeManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.jetbrains.annotations.NotNull;

/**
 * エンチャント商人を召喚するコマンド (/enchantvillager)
 */
public class VillagerCommand implements CommandExecutor {

    private final EnchantPlusModule plugin;

    public VillagerCommand(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("このコマンドはプレイヤーのみ実行できます。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // The literal must match EnchantCommand's ADMIN_PERMISSION so that one grant covers both
        // commands.
        if (!player.hasPermission("enchantplus.admin")) {
            player.sendMessage(Component.text("このコマンドを実行する権限がありません。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // The merchant appears where the player stands; its trades replace any it spawned with.
        Villager villager = player.getWorld().spawn(player.getLocation(), Villager.class);
        // Trades are set right after the spawn and before the player is told.
        VillagerTradeManager.setupVillagerTrades(plugin, villager);

        player.sendMessage(Component.text("エンチャント商人を召喚しました！")
                .color(NamedTextColor.GREEN));
        return true;
    }
}

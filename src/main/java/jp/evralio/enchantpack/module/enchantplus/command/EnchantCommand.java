/*
 * Handles the /enchant admin command, routing the first argument to give, reload, anvil or help,
 * and suggests the same words while typing. give, reload and anvil each pass through checkAdmin
 * first, which tells the sender when they are refused. give checks the target player, the
 * enchantment id and the level in that order, stopping at the first failure with a red message,
 * then builds a book through VillagerTradeManager and delivers it. Every path returns true, so
 * Bukkit never prints the command's usage line from the plugin description.
 */
package jp.evralio.enchantpack.module.enchantplus.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.CustomEnchantment;
import jp.evralio.enchantpack.module.enchantplus.listener.PortableAnvilListener;
import jp.evralio.enchantpack.module.enchantplus.manager.VillagerTradeManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * EnchantPlus 管理コマンド (/enchant)
 * エンチャント本の付与、設定のリロード、ポータブル金床の入手
 */
public class EnchantCommand implements CommandExecutor, TabCompleter {

    /**
     * Guards give, reload and anvil; help needs no permission. VillagerCommand checks the same
     * text as its own literal, so both must stay equal for one grant to cover both commands.
     */
    private static final String ADMIN_PERMISSION = "enchantplus.admin";

    private final EnchantPlusModule plugin;

    public EnchantCommand(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments the help text is shown instead of an error.
        if (args.length == 0) {
            return showHelp(sender);
        }

        // Subcommands match case-insensitively, and every branch returns true.
        switch (args[0].toLowerCase()) {
            case "give":
                return handleGive(sender, args);

            case "reload":
                return handleReload(sender);

            case "anvil":
                return handleAnvil(sender);

            case "help":
                return showHelp(sender);

            // Unknown subcommands get a hint rather than a false return, so no usage line is
            // printed.
            default:
                sender.sendMessage(Component.text("不明なコマンドです。/enchant help でヘルプを表示")
                        .color(NamedTextColor.RED));
                return true;
        }
    }

    /**
     * Expects give <player> <enchantId> <level>; anything after the fourth argument is ignored.
     */
    private boolean handleGive(CommandSender sender, String[] args) {
        if (!checkAdmin(sender)) {
            return true;
        }

        if (args.length < 4) {
            sender.sendMessage(Component.text("使用方法: /enchant give <プレイヤー> <エンチャント> <レベル>")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Only online players are looked up, so an offline name yields null and stops here.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(Component.text("プレイヤーが見つかりません: " + args[1])
                    .color(NamedTextColor.RED));
            return true;
        }

        // The third argument is looked up as an enchantment id; an id that is not registered gives
        // null.
        CustomEnchantment enchant = plugin.getEnchantmentManager().getEnchantment(args[2]);
        if (enchant == null) {
            sender.sendMessage(Component.text("エンチャントが見つかりません: " + args[2])
                    .color(NamedTextColor.RED));
            return true;
        }

        int level;
        try {
            // Non-numeric text and numbers outside int range both throw NumberFormatException and
            // are caught below. There is no upper bound, so "0" or "-3" is rejected but "100" is
            // accepted.
            level = Integer.parseInt(args[3]);
            if (level < 1) {
                sender.sendMessage(Component.text("レベルは1以上である必要があります。")
                        .color(NamedTextColor.RED));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("無効なレベル: " + args[3])
                    .color(NamedTextColor.RED));
            return true;
        }

        // A null book is reported to the sender and the command still returns true.
        ItemStack book = VillagerTradeManager.createEnchantmentBook(plugin, enchant, level);
        if (book == null) {
            sender.sendMessage(Component.text("エンチャント本の作成に失敗しました。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // 入りきらない場合は足元にドロップ
        target.getInventory().addItem(book).values()
                .forEach(rest -> target.getWorld().dropItemNaturally(target.getLocation(), rest));
        // Both messages use getFullDisplayName, so level 3 shows as "… III" and level 12 as "…
        // 12".
        sender.sendMessage(Component.text(String.format("%s に %s のエンチャント本を付与しました。",
                        target.getName(), enchant.getFullDisplayName(level)))
                .color(NamedTextColor.GREEN));
        target.sendMessage(Component.text(enchant.getFullDisplayName(level) + " のエンチャント本を受け取りました！")
                .color(NamedTextColor.GREEN));
        return true;
    }

    /**
     * Re-reads the module config and re-applies every online player's effects.
     */
    private boolean handleReload(CommandSender sender) {
        if (!checkAdmin(sender)) {
            return true;
        }

        plugin.reloadModuleConfig();
        sender.sendMessage(Component.text("設定をリロードしました！")
                .color(NamedTextColor.GREEN));
        return true;
    }

    /**
     * Gives the sender one portable anvil; only players have an inventory to receive it.
     */
    private boolean handleAnvil(CommandSender sender) {
        if (!checkAdmin(sender)) {
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("このコマンドはプレイヤーのみ実行できます。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // addItem returns whatever did not fit, and each leftover stack is dropped at the player's
        // feet.
        player.getInventory().addItem(PortableAnvilListener.createPortableAnvil(plugin)).values()
                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
        player.sendMessage(Component.text("ポータブル金床を受け取りました！")
                .color(NamedTextColor.GREEN));
        return true;
    }

    /**
     * Returns true when allowed. On false the refusal message is already sent, so callers only
     * return true.
     */
    private boolean checkAdmin(CommandSender sender) {
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            return true;
        }
        sender.sendMessage(Component.text("このコマンドを実行する権限がありません。")
                .color(NamedTextColor.RED));
        return false;
    }

    /**
     * Lists every subcommand whatever the sender's permissions, plus /enchantplus and
     * /enchantvillager, which GUICommand and VillagerCommand handle.
     */
    private boolean showHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== EnchantPlus コマンド ===").color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/enchant give <プレイヤー> <エンチャント> <レベル> - エンチャント本を付与"));
        sender.sendMessage(Component.text("/enchant anvil - ポータブル金床を入手"));
        sender.sendMessage(Component.text("/enchant reload - 設定をリロード"));
        sender.sendMessage(Component.text("/enchant help - このヘルプを表示"));
        sender.sendMessage(Component.text("/enchantplus - カスタム金床GUIを開く"));
        sender.sendMessage(Component.text("/enchantvillager - エンチャント商人を召喚"));
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // Suggestions depend on the argument position. The level hints 1 to 5 are only
        // suggestions, since handleGive accepts any positive int.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("give", "reload", "anvil", "help"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            plugin.getEnchantmentManager().getAllEnchantments().forEach(e -> completions.add(e.getId()));
        } else if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            completions.addAll(Arrays.asList("1", "2", "3", "4", "5"));
        }

        // Case-insensitive prefix match on the word being typed.
        String input = args[args.length - 1].toLowerCase();
        // For example, typing "re" as the first argument leaves only "reload".
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(input))
                .collect(Collectors.toList());
    }
}

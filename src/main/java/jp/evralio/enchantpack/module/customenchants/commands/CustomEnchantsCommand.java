/*
 * Handles the /cenchants command and its tab completion. onCommand picks a handler by the
 * lowercased first argument, and each handler sends its own chat replies. reload and give check
 * the customenchants.admin permission; list and help do not. give validates its arguments, gets a
 * book from the module's villager trade manager and hands it to the target player. Enchantment
 * data comes from the module's enchantment manager and configuration, reached through the one
 * stored module reference.
 */
package jp.evralio.enchantpack.module.customenchants.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.enchantments.CustomEnchantment;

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
 * CustomEnchants メインコマンド
 * 管理者用コマンドとユーザー用コマンドを提供
 */
public class CustomEnchantsCommand implements CommandExecutor, TabCompleter {

    /**
     * Set once in the constructor; supplies the config reload, the enchantment manager and the
     * book factory.
     */
    private final CustomEnchantsModule plugin;

    public CustomEnchantsCommand(CustomEnchantsModule plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so Bukkit never prints the command's usage text; problems are
     * reported as red chat messages instead.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            return showHelp(sender);
        }

        // Lowercasing makes subcommands case-insensitive: "GIVE" and "Give" both reach handleGive.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                return handleReload(sender);

            case "list":
                return handleList(sender);

            case "give":
                return handleGive(sender, args);

            case "help":
                return showHelp(sender);

            default:
                sender.sendMessage(Component.text("不明なコマンドです。/cenchants help でヘルプを表示")
                        .color(NamedTextColor.RED));
                return true;
        }
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("customenchants.admin")) {
            sender.sendMessage(Component.text("このコマンドを実行する権限がありません。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // The enchantment getters read enabled, base_value and max_level from the config on every
        // call, so after this they return the reloaded values.
        plugin.reloadConfiguration();
        sender.sendMessage(Component.text("設定をリロードしました！")
                .color(NamedTextColor.GREEN));
        return true;
    }

    private boolean handleList(CommandSender sender) {
        sender.sendMessage(Component.text("=== カスタムエンチャント一覧 ===")
                .color(NamedTextColor.GOLD));

        // One line per registered enchantment, in the order the manager returns them.
        for (CustomEnchantment enchant : plugin.getEnchantmentManager().getAllEnchantments()) {
            boolean enabled = enchant.isEnabled();
            double baseValue = enchant.getBaseValue();
            int maxLevel = enchant.getMaxLevel();

            Component statusComponent = enabled ?
                    Component.text("有効", NamedTextColor.GREEN) :
                    Component.text("無効", NamedTextColor.RED);

            // Example: an enabled entry with base 0.5 and max level 5 prints green 有効, then "
            // <name> (ID: <id>) - 基礎値: 0.5, 最大Lv: 5"; the base is shown to one decimal.
            Component line = statusComponent.append(Component.text(
                    String.format(" %s (ID: %s) - 基礎値: %.1f, 最大Lv: %d",
                            enchant.getDisplayName(), enchant.getId(), baseValue, maxLevel)));

            sender.sendMessage(line);
        }

        return true;
    }

    /**
     * Expects give <player> <enchantment id> <level>; the checks run in order and stop at the
     * first failure, so later arguments are not inspected.
     */
    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("customenchants.admin")) {
            sender.sendMessage(Component.text("このコマンドを実行する権限がありません。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Four are needed because args[0] is the subcommand itself.
        if (args.length < 4) {
            sender.sendMessage(Component.text("使用方法: /cenchants give <プレイヤー> <エンチャント> <レベル>")
                    .color(NamedTextColor.RED));
            return true;
        }

        // Bukkit.getPlayer searches online players only, so offline names end here as not found.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(Component.text("プレイヤーが見つかりません: " + args[1])
                    .color(NamedTextColor.RED));
            return true;
        }

        String enchantId = args[2];
        CustomEnchantment enchant = plugin.getEnchantmentManager().getEnchantment(enchantId);
        if (enchant == null) {
            sender.sendMessage(Component.text("エンチャントが見つかりません: " + enchantId)
                    .color(NamedTextColor.RED));
            return true;
        }

        int level;
        try {
            // Text such as "abc" falls to the catch below; zero and negatives are rejected here.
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

        // エンチャント本を作成
        ItemStack book = plugin.getVillagerTradeManager().createEnchantmentBook(enchant, level);
        // A null book stops here before anything is given. Otherwise addItem returns the stacks
        // that did not fit, and each one is dropped at the target's location, so a full inventory
        // still receives the book.
        if (book == null) {
            sender.sendMessage(Component.text("エンチャント本の作成に失敗しました。")
                    .color(NamedTextColor.RED));
            return true;
        }

        // プレイヤーに渡す（入りきらない場合は足元にドロップ）
        target.getInventory().addItem(book).values()
                .forEach(rest -> target.getWorld().dropItemNaturally(target.getLocation(), rest));
        // The sender and the target each get a message. Both use getFullDisplayName, so level 3
        // shows as "<name> III".
        sender.sendMessage(Component.text(String.format("%s に %s のエンチャント本を付与しました。",
                        target.getName(), enchant.getFullDisplayName(level)))
                .color(NamedTextColor.GREEN));
        target.sendMessage(Component.text(enchant.getFullDisplayName(level) + " のエンチャント本を受け取りました！")
                .color(NamedTextColor.GREEN));

        return true;
    }

    private boolean showHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== CustomEnchants コマンド ===").color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/cenchants list - エンチャント一覧を表示"));
        sender.sendMessage(Component.text("/cenchants give <プレイヤー> <エンチャント> <レベル> - エンチャント本を付与"));
        sender.sendMessage(Component.text("/cenchants reload - 設定をリロード"));
        sender.sendMessage(Component.text("/cenchants help - このヘルプを表示"));
        return true;
    }

    /**
     * Position 1 offers subcommand names; for give, positions 2, 3 and 4 offer online player
     * names, enchantment ids and levels 1 to 5.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the subcommand and level lists reach the prefix filter at the end. The player and
        // id lists are returned whole.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("list", "give", "reload", "help"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return plugin.getEnchantmentManager().getAllEnchantments().stream()
                    .map(CustomEnchantment::getId)
                    .collect(Collectors.toList());
        } else if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            // レベル補完
            completions.addAll(Arrays.asList("1", "2", "3", "4", "5"));
        }

        // 現在入力されている文字列でフィルタリング
        String input = args[args.length - 1].toLowerCase();
        // Case-insensitive prefix match on the word being typed: "GI" keeps "give", and an empty
        // word keeps everything. Other positions leave the list empty.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(input))
                .collect(Collectors.toList());
    }
}

/*
 * Bukkit plugin entry point that, on enable, builds a ModuleRegistry, registers the two feature
 * modules and lets the main config's modules section decide which of them start. On disable it
 * stops them and drops the registry. It also serves the /enchantpack command with help, module
 * status, main config reload and version subcommands. The static instance exists only from onLoad
 * to the end of onDisable, and moduleRegistry only from onEnable to onDisable, so getInstance and
 * getModuleRegistry return null outside those windows.
 */
package jp.evralio.enchantpack;

import jp.evralio.enchantpack.common.ModuleRegistry;
import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * EnchantPack メインクラス
 *
 * 役割:
 * - モジュールの登録 (EnchantPlusModule / CustomEnchantsModule)
 * - 起動情報の表示
 */
public final class EnchantPack extends JavaPlugin implements CommandExecutor {

    private static EnchantPack instance;
    private ModuleRegistry moduleRegistry;

    public static EnchantPack getInstance() {
        return instance;
    }

    @Override
    public void onLoad() {
        // Set in onLoad, which runs before onEnable, so module code running during enableAll can
        // already reach the plugin through getInstance.
        instance = this;
    }

    @Override
    public void onEnable() {
        // config.yml のデフォルトを反映
        saveDefaultConfig();

        // モジュールを登録
        moduleRegistry = new ModuleRegistry(this);
        // Registration order is the order in which enableAll starts modules, and disableAll stops
        // them in reverse. EnchantPlus starts first and stops last.
        moduleRegistry.register(new EnchantPlusModule());
        moduleRegistry.register(new CustomEnchantsModule());

        // config で enable/disable 状態を反映して有効化
        moduleRegistry.enableAll(getConfig());

        // 共通コマンド (/ep)
        if (getCommand("enchantpack") != null) {
            // getCommand returns null when plugin.yml does not declare the command, so the check
            // above skips executor setup instead of failing enable.
            getCommand("enchantpack").setExecutor(this);
        }

        // 起動情報
        getServer().getConsoleSender().sendMessage(
                Component.text("[EnchantPack] ", NamedTextColor.GOLD)
                        .append(Component.text("v" + getPluginMeta().getVersion() + " を有効化しました。",
                                NamedTextColor.GREEN))
        );
    }

    @Override
    public void onDisable() {
        // moduleRegistry is still null if onEnable never got as far as creating it. Nulling it
        // afterwards makes a repeated onDisable skip this block.
        if (moduleRegistry != null) {
            moduleRegistry.disableAll();
            moduleRegistry = null;
        }
        getServer().getConsoleSender().sendMessage(
                Component.text("[EnchantPack] ", NamedTextColor.GOLD)
                        .append(Component.text("を無効化しました。", NamedTextColor.YELLOW))
        );
        // Cleared last, so getInstance stays valid while modules run their onDisable.
        instance = null;
    }

    public ModuleRegistry getModuleRegistry() {
        return moduleRegistry;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments, help is shown and true is returned, so Bukkit does not also print the
        // plugin.yml usage text.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // Subcommands match case-insensitively, so "/ep RELOAD" becomes "reload". Extra arguments
        // are ignored, and any unknown word falls back to help.
        switch (args[0].toLowerCase()) {
            case "modules" -> handleModules(sender);
            case "reload" -> handleReload(sender);
            case "version" -> sender.sendMessage(Component.text("EnchantPack v" + getPluginMeta().getVersion(), NamedTextColor.GOLD));
            default -> sendHelp(sender);
        }
        return true;
    }

    private void handleModules(CommandSender sender) {
        // Only modules and reload check enchantpack.admin; version and help answer any sender.
        if (!sender.hasPermission("enchantpack.admin")) {
            sender.sendMessage(Component.text("権限がありません。", NamedTextColor.RED));
            return;
        }
        sender.sendMessage(Component.text("===== EnchantPack Modules =====", NamedTextColor.GOLD));
        // Lists every registered ID in registration order. A module shows ENABLED only if its
        // onEnable succeeded, so config-disabled and failed modules both show DISABLED.
        for (String id : moduleRegistry.getRegisteredIds()) {
            boolean en = moduleRegistry.isEnabled(id);
            sender.sendMessage(Component.text("- " + id + ": ", NamedTextColor.GRAY)
                    .append(Component.text(en ? "ENABLED" : "DISABLED",
                            en ? NamedTextColor.GREEN : NamedTextColor.RED)));
        }
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("enchantpack.admin")) {
            sender.sendMessage(Component.text("権限がありません。", NamedTextColor.RED));
            return;
        }
        // Rereads config.yml only. Modules are not restarted or stopped, so a changed
        // modules.<id>.enabled takes effect on the next plugin enable, when enableAll runs again.
        reloadConfig();
        sender.sendMessage(Component.text("[EnchantPack] config.yml をリロードしました (各モジュール独自 config は /enchant reload, /customenchants reload で)", NamedTextColor.GREEN));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("===== EnchantPack Help =====", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/ep modules ", NamedTextColor.YELLOW).append(Component.text("- モジュール一覧表示", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ep reload ", NamedTextColor.YELLOW).append(Component.text("- メイン config をリロード", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ep version ", NamedTextColor.YELLOW).append(Component.text("- バージョン表示", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("各モジュール: /enchantplus, /enchant, /enchantvillager, /customenchants", NamedTextColor.GRAY));
    }
}

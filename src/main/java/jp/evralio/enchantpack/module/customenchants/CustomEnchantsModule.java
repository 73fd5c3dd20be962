/*
 * Feature module under the ID customenchants. When started, it loads its own config through
 * ConfigUtil, builds the enchantment and villager trade managers, and registers six enchantments,
 * four event listeners and the customenchants command executor. It then sets up villager trades
 * unless the config turns them off. Managers, enchantments, listeners and the command all receive
 * this module and reach the config and plugin through its getters. For that reason, onEnable
 * assigns plugin and moduleConfig before constructing any of them. On disable, effects are removed
 * from every online player. reloadConfiguration swaps in a fresh config and has the managers apply
 * it again.
 */
package jp.evralio.enchantpack.module.customenchants;

import jp.evralio.enchantpack.EnchantPack;
import jp.evralio.enchantpack.common.ConfigUtil;
import jp.evralio.enchantpack.common.EnchantPackModule;
import jp.evralio.enchantpack.module.customenchants.commands.CustomEnchantsCommand;
import jp.evralio.enchantpack.module.customenchants.enchantments.BlockRangeEnchant;
import jp.evralio.enchantpack.module.customenchants.enchantments.ExperienceMultiplierEnchant;
import jp.evralio.enchantpack.module.customenchants.enchantments.JumpBoostEnchant;
import jp.evralio.enchantpack.module.customenchants.enchantments.KnockbackResistanceEnchant;
import jp.evralio.enchantpack.module.customenchants.enchantments.MovementSpeedEnchant;
import jp.evralio.enchantpack.module.customenchants.enchantments.StepHeightEnchant;
import jp.evralio.enchantpack.module.customenchants.listeners.AnvilListener;
import jp.evralio.enchantpack.module.customenchants.listeners.ArmorEquipListener;
import jp.evralio.enchantpack.module.customenchants.listeners.ExperienceListener;
import jp.evralio.enchantpack.module.customenchants.listeners.VillagerTradeListener;
import jp.evralio.enchantpack.module.customenchants.managers.EnchantmentManager;
import jp.evralio.enchantpack.module.customenchants.managers.VillagerTradeManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class CustomEnchantsModule implements EnchantPackModule {
    /**
     * Used both as the key under modules in the main config and as the name passed to
     * ConfigUtil.loadModuleConfig.
     */
    private static final String ID = "customenchants";

    private EnchantPack plugin;
    private FileConfiguration moduleConfig;
    private EnchantmentManager enchantmentManager;
    /**
     * All four fields stay null until onEnable runs.
     */
    private VillagerTradeManager villagerTradeManager;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onEnable(EnchantPack plugin) {
        this.plugin = plugin;
        // Loaded before the managers are built, since they receive this module and can read
        // getConfig during construction.
        this.moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);

        this.enchantmentManager  = new EnchantmentManager(this);
        this.villagerTradeManager = new VillagerTradeManager(this);

        registerCustomEnchantments();
        registerListeners();
        registerCommands();

        // 村人取引の登録（設定で有効な場合のみ）
        if (getConfig().getBoolean("villager_trades.enabled", true)) {
            // villager_trades.enabled defaults to true when the key is absent from the module
            // config.
            villagerTradeManager.setupTrades();
        }

        // The logged count is whatever getAllEnchantments holds after the registrations above.
        plugin.getLogger().info("[" + ID + "] Registered " + enchantmentManager.getAllEnchantments().size() + " custom enchantments.");
    }

    @Override
    public void onDisable(EnchantPack plugin) {
        // The manager is null if onEnable never ran or threw before creating it. In that case
        // there are no effects to strip.
        if (enchantmentManager != null) {
            // Only players online at disable time are covered.
            for (Player player : Bukkit.getOnlinePlayers()) {
                enchantmentManager.removeAllEffects(player);
            }
        }
    }

    private void registerCustomEnchantments() {
        // Each enchantment receives this module, giving it access to the config and plugin through
        // the getters below.
        enchantmentManager.registerEnchantment(new MovementSpeedEnchant(this));
        enchantmentManager.registerEnchantment(new KnockbackResistanceEnchant(this));
        enchantmentManager.registerEnchantment(new StepHeightEnchant(this));
        enchantmentManager.registerEnchantment(new JumpBoostEnchant(this));
        enchantmentManager.registerEnchantment(new BlockRangeEnchant(this));
        enchantmentManager.registerEnchantment(new ExperienceMultiplierEnchant(this));
    }

    private void registerListeners() {
        // Listeners are registered with EnchantPack as owner, so Bukkit ties them to the main
        // plugin's lifecycle.
        plugin.getServer().getPluginManager().registerEvents(new ArmorEquipListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ExperienceListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new AnvilListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new VillagerTradeListener(this), plugin);
    }

    private void registerCommands() {
        // getCommand returns null when plugin.yml lacks the entry. A warning is logged and enable
        // continues without the command.
        PluginCommand cmd = plugin.getCommand("customenchants");
        if (cmd != null) {
            CustomEnchantsCommand commandExecutor = new CustomEnchantsCommand(this);
            // One object serves as both executor and tab completer.
            cmd.setExecutor(commandExecutor);
            cmd.setTabCompleter(commandExecutor);
        } else {
            plugin.getLogger().warning("[" + ID + "] コマンド 'customenchants' が plugin.yml に登録されていません。");
        }
    }

    // ========== ゲッター ==========
    public EnchantmentManager getEnchantmentManager() { return enchantmentManager; }
    public VillagerTradeManager getVillagerTradeManager() { return villagerTradeManager; }

    /**
     * モジュール config をリロードし、エンチャントと村人取引を再設定する。
     */
    public void reloadConfiguration() {
        // The config is replaced before reloadEnchantments, so the manager reads the new file
        // through getConfig. Trades are set up again only while villager_trades.enabled is still
        // true.
        this.moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);
        enchantmentManager.reloadEnchantments();
        if (getConfig().getBoolean("villager_trades.enabled", true)) {
            villagerTradeManager.setupTrades();
        }
    }

    /**
     * Returns the current config, which reloadConfiguration replaces. Read it through this getter
     * rather than keeping a reference.
     */
    public FileConfiguration getConfig() { return moduleConfig; }
    public EnchantPack getPlugin() { return plugin; }
}

/*
 * Plugs the custom-enchantment feature into the main plugin. On enable it loads its own config and
 * builds an enchantment manager, then registers a fixed set of enchantments. It then binds three
 * commands and six listeners and starts a repeating repair check. Collaborators receive the module
 * itself and reach shared state through its getters, so the config and manager must be set before
 * they are built. Reloading swaps in a fresh config and asks the manager to refresh. Disabling
 * strips custom effects from everyone online.
 */
package jp.evralio.enchantpack.module.enchantplus;

import jp.evralio.enchantpack.EnchantPack;
import jp.evralio.enchantpack.common.ConfigUtil;
import jp.evralio.enchantpack.common.EnchantPackModule;
import jp.evralio.enchantpack.module.enchantplus.command.EnchantCommand;
import jp.evralio.enchantpack.module.enchantplus.command.GUICommand;
import jp.evralio.enchantpack.module.enchantplus.command.VillagerCommand;
import jp.evralio.enchantpack.module.enchantplus.enchant.AbsorptionEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.ArmorToughnessEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.BlockRangeEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.CustomEnchantment;
import jp.evralio.enchantpack.module.enchantplus.enchant.ExperienceMultiplierEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.FireResistanceEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.InvisibilityEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.ItemRepairEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.JumpBoostEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.KnockbackResistanceEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.LuckEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.MiningSpeedEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.MovementSpeedEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.NightVisionEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.RegenerationEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.SaturationEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.SlowFallingEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.StepHeightEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.ThornsEnchant;
import jp.evralio.enchantpack.module.enchantplus.enchant.WaterBreathingEnchant;
import jp.evralio.enchantpack.module.enchantplus.listener.AnvilClickListener;
import jp.evralio.enchantpack.module.enchantplus.listener.AnvilListener;
import jp.evralio.enchantpack.module.enchantplus.listener.ArmorEquipListener;
import jp.evralio.enchantpack.module.enchantplus.listener.ExperienceListener;
import jp.evralio.enchantpack.module.enchantplus.listener.PortableAnvilListener;
import jp.evralio.enchantpack.module.enchantplus.listener.ThornsListener;
import jp.evralio.enchantpack.module.enchantplus.manager.EnchantmentManager;
import jp.evralio.enchantpack.module.enchantplus.util.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * カスタムエンチャントを追加するモジュール
 */
public final class EnchantPlusModule implements EnchantPackModule {

    /**
     * Serves as the module id, as the config name passed to ConfigUtil, and as the prefix on log
     * lines.
     */
    private static final String ID = "enchantplus";

    private EnchantPack plugin;
    /**
     * Replaced wholesale on reload. Code that calls getConfig each time sees new values, but a
     * reference kept from earlier does not.
     */
    private FileConfiguration moduleConfig;
    private EnchantmentManager enchantmentManager;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onEnable(EnchantPack plugin) {
        // The order of these steps matters. The plugin and config are set before ConfigManager is
        // loaded, and the manager exists before the enchantments, commands, listeners and repair
        // task that receive this module are created.
        this.plugin = plugin;
        this.moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);
        
        // 既存のConfigManagerを初期化
        ConfigManager.loadConfig(this);
        
        // 機能の初期化
        this.enchantmentManager = new EnchantmentManager(this);
        
        // カスタムエンチャントを登録
        registerCustomEnchantments();
        
        // コマンドとリスナーの登録
        registerCommands();
        registerListeners();
        
        // 修復タスク開始
        startRepairTask();
        // The count is taken from the manager after registerCustomEnchantments has filled it.
        plugin.getLogger().info("[" + ID + "] Registered " + enchantmentManager.getAllEnchantments().size()
                + " custom enchantments.");
    }

    @Override
    public void onDisable(EnchantPack plugin) {
        // すべてのプレイヤーのエンチャント効果を削除
        if (enchantmentManager != null) {
            // Guarded by the null check above because the manager is only set once onEnable
            // reaches that step.
            for (Player player : Bukkit.getOnlinePlayers()) {
                enchantmentManager.removeAllEffects(player);
            }
        }
    }

    public void reloadModuleConfig() {
        this.moduleConfig = ConfigUtil.loadModuleConfig(plugin, ID);
        
        // ConfigManagerも再読み込み
        ConfigManager.loadConfig(this);
        
        // Both config layers are re-read first, so the manager refreshes against the new values.
        // The null guard covers a reload before onEnable has created the manager.
        if (enchantmentManager != null) {
            enchantmentManager.reloadEnchantments();
        }
    }

    /**
     * Item Repair Enchant用のタスクを開始
     * 20秒ごとに装備をチェックして修復
     */
    private void startRepairTask() {
        // The timer is scheduled on the main server thread with a 400-tick first delay and a
        // 400-tick period. At the nominal 20 ticks per second, that is every 20 seconds.
        plugin.getLogger().info("[" + ID + "] Starting Item Repair task (runs every 20 seconds)");
        
        // 20秒ごとに実行（400 ticks）- 各プレイヤーの装備を修理
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Read through getConfig on each run, so a reload changes the debug output without
            // restarting the task.
            if (getConfig().getBoolean("debug", false)) {
                plugin.getLogger().info("[ItemRepair Task] Running repair check for " + Bukkit.getOnlinePlayers().size() + " players");
            }
            
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The lookup is repeated per player. If item_repair is not registered, every
                // player is skipped.
                CustomEnchantment repairEnchant = enchantmentManager.getEnchantment("item_repair");
                if (repairEnchant != null) {
                    // 防具のItem Repairレベルを確認
                    int armorRepairLevel = enchantmentManager.getTotalEnchantLevel(player, "item_repair");
                    
                    // メインハンドのアイテムを確認
                    ItemStack mainHand = player.getInventory().getItemInMainHand();
                    // Hand slots are counted apart from the armor total through the overload that
                    // takes a single item, and the levels start at 0 so an unreadable slot adds
                    // nothing.
                    int mainHandRepairLevel = 0;
                    if (mainHand != null) {
                        mainHandRepairLevel = enchantmentManager.getTotalEnchantLevel(mainHand, "item_repair");
                    }
                    
                    // オフハンドも確認
                    ItemStack offHand = player.getInventory().getItemInOffHand();
                    int offHandRepairLevel = 0;
                    if (offHand != null) {
                        offHandRepairLevel = enchantmentManager.getTotalEnchantLevel(offHand, "item_repair");
                    }
                    
                    // 一つでもItem Repairがあれば実行
                    int totalRepairLevel = armorRepairLevel + mainHandRepairLevel + offHandRepairLevel;
                    
                    // Example: armor 2, main hand 1 and off hand 0 give 3, and that total is
                    // passed whole to applyEffect. A total of 0 only produces a debug log line.
                    if (totalRepairLevel > 0) {
                        // canUseEnchant をチェックして実行可能か確認
                        if (enchantmentManager.canUseEnchant(player, "item_repair")) {
                            if (getConfig().getBoolean("debug", false)) {
                                plugin.getLogger().info("[ItemRepair Task] Player " + player.getName() + " - Armor level: " + armorRepairLevel + 
                                        ", MainHand level: " + mainHandRepairLevel + ", OffHand level: " + offHandRepairLevel + 
                                        ", Total: " + totalRepairLevel);
                            }
                            // Reached only when canUseEnchant allows item_repair for this player.
                            repairEnchant.applyEffect(player, totalRepairLevel);
                        }
                    } else {
                        if (getConfig().getBoolean("debug", false)) {
                            plugin.getLogger().info("[ItemRepair Task] Player " + player.getName() + " has no item_repair enchantment");
                        }
                    }
                }
            }
        }, 400L, 400L); // 20秒後に最初実行、20秒ごとに繰り返し
    }

    /**
     * Registers nineteen enchantments, each built with this module so it can reach the shared
     * config and manager.
     */
    private void registerCustomEnchantments() {
        enchantmentManager.registerEnchantment(new MovementSpeedEnchant(this));
        enchantmentManager.registerEnchantment(new KnockbackResistanceEnchant(this));
        enchantmentManager.registerEnchantment(new StepHeightEnchant(this));
        enchantmentManager.registerEnchantment(new JumpBoostEnchant(this));
        enchantmentManager.registerEnchantment(new BlockRangeEnchant(this));
        enchantmentManager.registerEnchantment(new ExperienceMultiplierEnchant(this));
        
        enchantmentManager.registerEnchantment(new MiningSpeedEnchant(this));
        enchantmentManager.registerEnchantment(new LuckEnchant(this));
        enchantmentManager.registerEnchantment(new ItemRepairEnchant(this));
        
        enchantmentManager.registerEnchantment(new FireResistanceEnchant(this));
        enchantmentManager.registerEnchantment(new RegenerationEnchant(this));
        enchantmentManager.registerEnchantment(new AbsorptionEnchant(this));
        enchantmentManager.registerEnchantment(new ArmorToughnessEnchant(this));
        enchantmentManager.registerEnchantment(new ThornsEnchant(this));
        enchantmentManager.registerEnchantment(new WaterBreathingEnchant(this));
        enchantmentManager.registerEnchantment(new NightVisionEnchant(this));
        enchantmentManager.registerEnchantment(new InvisibilityEnchant(this));
        enchantmentManager.registerEnchantment(new SaturationEnchant(this));
        enchantmentManager.registerEnchantment(new SlowFallingEnchant(this));
        
        // The logged size comes from the manager, so it reports what the manager holds after these
        // calls.
        plugin.getLogger().info("[" + ID + "] Registered " + enchantmentManager.getAllEnchantments().size() + " custom enchantments");
    }

    /**
     * getCommand returns null for a name not declared in the plugin's descriptor, so each binding
     * is skipped rather than failing.
     */
    private void registerCommands() {
        // GUIを開くコマンド
        PluginCommand cmd = plugin.getCommand("enchantplus");
        if (cmd != null) {
            cmd.setExecutor(new GUICommand(this));
        }
        
        // エンチャント用コマンド（タブ補完付き）
        EnchantCommand enchantCommand = new EnchantCommand(this);
        PluginCommand enchantCmd = plugin.getCommand("enchant");
        if (enchantCmd != null) {
            // One EnchantCommand instance serves as both executor and tab completer, so the two
            // share its state.
            enchantCmd.setExecutor(enchantCommand);
            enchantCmd.setTabCompleter(enchantCommand);
        }
        
        // 村人用コマンド
        PluginCommand villagerCmd = plugin.getCommand("enchantvillager");
        if (villagerCmd != null) {
            villagerCmd.setExecutor(new VillagerCommand(this));
        }
    }

    private void registerListeners() {
        // Every listener is registered under the main plugin. AnvilListener is the only one built
        // without the module.
        plugin.getServer().getPluginManager().registerEvents(new AnvilListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ArmorEquipListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ExperienceListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ThornsListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new AnvilClickListener(this), plugin);
        plugin.getServer().getPluginManager().registerEvents(new PortableAnvilListener(this), plugin);
    }

    /**
     * Null until onEnable creates it.
     */
    public EnchantmentManager getEnchantmentManager() {
        return enchantmentManager;
    }

    /**
     * Returns this module's own config, not the main plugin's, and it is null before onEnable
     * runs.
     */
    public FileConfiguration getConfig() {
        return moduleConfig;
    }

    public EnchantPack getPlugin() {
        return plugin;
    }
}

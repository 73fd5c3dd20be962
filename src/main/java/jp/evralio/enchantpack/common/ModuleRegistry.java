/*
 * Keeps modules by ID in registration order and tracks which of them actually started. enableAll
 * walks them once, skipping any whose modules.<id>.enabled is false and logging each module's
 * exception separately. Only modules whose onEnable returned enter the enabled list, which
 * disableAll walks backwards and then empties. isEnabled and getModule consult that list, so a
 * module that is registered but failed or switched off looks absent. The expected call order is
 * register, then enableAll, then disableAll.
 */
package jp.evralio.enchantpack.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jp.evralio.enchantpack.EnchantPack;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * EnchantPack モジュールの登録・有効化管理。
 *
 * 使い方:
 * <pre>
 *   ModuleRegistry reg = new ModuleRegistry(plugin);
 *   reg.register(new EnchantPlusModule());
 *   reg.register(new CustomEnchantsModule());
 *   reg.enableAll(config);
 *   // ...
 *   reg.disableAll();
 * </pre>
 *
 * config.yml の構造:
 * <pre>
 *   modules:
 *     enchantplus:
 *       enabled: true
 *     customenchants:
 *       enabled: true
 * </pre>
 */
public final class ModuleRegistry {

    private final EnchantPack plugin;
    /**
     * A LinkedHashMap keeps insertion order. Re-putting an existing key replaces the module but
     * keeps its original position.
     */
    private final Map<String, EnchantPackModule> modules = new LinkedHashMap<>();
    /**
     * Holds modules in the order they started successfully.
     */
    private final List<EnchantPackModule> enabled = new ArrayList<>();

    public ModuleRegistry(EnchantPack plugin) {
        this.plugin = plugin;
    }

    /** モジュールを登録する (ID 重複は後勝ち)。 */
    public ModuleRegistry register(EnchantPackModule module) {
        // A repeated ID replaces the earlier module in place, so only the later instance can ever
        // be enabled.
        modules.put(module.getId(), module);
        return this;
    }

    /**
     * config を読み取って有効化されているモジュールすべてに onEnable を呼び出す。
     *
     * @param config EnchantPack のメイン config (未指定モジュールは enabled: true と解釈)
     */
    public void enableAll(FileConfiguration config) {
        ConfigurationSection root = config.getConfigurationSection("modules");
        for (EnchantPackModule module : modules.values()) {
            // A missing modules section enables everything, and a missing key defaults to true.
            // Example: with only customenchants.enabled: false, customenchants is skipped and
            // enchantplus starts.
            boolean enabledFlag = root == null
                    || root.getBoolean(module.getId() + ".enabled", true);
            if (!enabledFlag) {
                plugin.getLogger().info("module [" + module.getId() + "] は config で無効化されています");
                continue;
            }
            try {
                // The module is added only after onEnable returns. One that throws never enters
                // enabled and is not given onDisable.
                module.onEnable(plugin);
                enabled.add(module);
                plugin.getLogger().info("module [" + module.getId() + "] を有効化しました");
            } catch (Exception ex) {
                // 1つのモジュールの失敗が他を巻き込まない
                plugin.getLogger().log(Level.SEVERE,
                        "module [" + module.getId() + "] の有効化に失敗しました", ex);
            }
        }
    }

    /** 有効化されたモジュールすべてに onDisable を呼ぶ (逆順)。 */
    public void disableAll() {
        // Reverses in place. Enabled [enchantplus, customenchants] stops customenchants first. The
        // list is cleared afterwards, so the reordering does not leak.
        Collections.reverse(enabled);
        for (EnchantPackModule module : enabled) {
            try {
                // A module whose onDisable throws is logged as a warning, and the rest still get
                // stopped.
                module.onDisable(plugin);
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING,
                        "module [" + module.getId() + "] の停止中にエラー", ex);
            }
        }
        // After clearing, a second disableAll does nothing and isEnabled reports false for every
        // ID.
        enabled.clear();
    }

    public boolean isEnabled(String id) {
        // Linear scan by ID over the started modules only.
        return enabled.stream().anyMatch(m -> m.getId().equals(id));
    }

    public List<String> getEnabledIds() {
        List<String> ids = new ArrayList<>();
        for (EnchantPackModule m : enabled) ids.add(m.getId());
        return ids;
    }

    public List<String> getRegisteredIds() {
        // Returns a copy, so callers cannot change the registry through it.
        return new ArrayList<>(modules.keySet());
    }

    /**
     * ID からモジュールインスタンスを取得する。未登録 / 無効化 / 型不一致なら null。
     */
    @SuppressWarnings("unchecked")
    public <T extends EnchantPackModule> T getModule(String id, Class<T> type) {
        // Returns null for an unknown ID, a module that is not started, or a wrong type. After the
        // isInstance check, the unchecked cast cannot fail.
        EnchantPackModule module = modules.get(id);
        if (module == null) return null;
        if (!enabled.contains(module)) return null;
        if (!type.isInstance(module)) return null;
        return (T) module;
    }
}

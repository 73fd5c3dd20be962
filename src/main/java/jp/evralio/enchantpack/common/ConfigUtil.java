package jp.evralio.enchantpack.common;

import java.io.File;

import jp.evralio.enchantpack.EnchantPack;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * モジュール独自 config の読み込みユーティリティ。
 *
 * 各モジュールの設定はデータフォルダの {@code <id>.yml} に置かれる。
 * 例: plugins/EnchantPack/enchantplus.yml
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * モジュール config を読み込む。ファイルが無ければ jar 同梱のデフォルトを書き出す。
     *
     * @param plugin EnchantPack 本体
     * @param id     モジュール ID (ファイル名は id + ".yml")
     */
    public static FileConfiguration loadModuleConfig(EnchantPack plugin, String id) {
        String fileName = id + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        // The bundled default is written only once; an edited file is never overwritten.
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
        // Read fresh on every call, so reload commands pick up edits made on disk.
        return YamlConfiguration.loadConfiguration(file);
    }
}

package jp.evralio.enchantpack.module.enchantplus.util;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

/**
 * EnchantPlus の設定値キャッシュ
 */
public final class ConfigManager {

    /**
     * カスタム金床GUIのタイトル (§ カラーコード付きのレガシー文字列)。loadConfig で設定される。
     */
    public static String guiTitle;

    private ConfigManager() {
    }

    /**
     * モジュール config から設定値を読み込む (有効化時とリロード時)
     */
    public static void loadConfig(EnchantPlusModule plugin) {
        // AnvilGUI reads the title when it is built, so a reload affects GUIs opened afterwards.
        guiTitle = plugin.getConfig().getString("gui.title", "§5§lカスタム金床");
    }
}

package jp.evralio.enchantpack.common;

import jp.evralio.enchantpack.EnchantPack;

/**
 * EnchantPack モジュール共通インタフェース。
 *
 * 各機能モジュール (enchantplus / customenchants) はこの interface を
 * 実装することで ModuleRegistry 経由でライフサイクル管理される。
 * config.yml で enabled フラグを切り替え可能。
 */
public interface EnchantPackModule {

    /**
     * 機能的な ID (config 上では modules.<id>.enabled と記述される)。
     * 例: "enchantplus", "customenchants"
     */
    String getId();

    /**
     * モジュール有効化時に呼ばれる。
     * 内部で listener 登録 / command 登録 / タスク起動などを実行する。
     *
     * @param plugin EnchantPack 本体
     * @throws Exception 初期化失敗時 (registry 側で個別にログ・スキップ)
     */
    void onEnable(EnchantPack plugin) throws Exception;

    /**
     * モジュール無効化時に呼ばれる (任意実装)。
     * 動的に登録した listener/command の解除などが必要なら実装する。
     *
     * @param plugin EnchantPack 本体
     */
    default void onDisable(EnchantPack plugin) {
        // 既定実装は何もしない
    }
}

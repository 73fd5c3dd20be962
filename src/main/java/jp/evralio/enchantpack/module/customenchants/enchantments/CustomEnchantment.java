/*
 * Base type for the custom enchantments. It fixes an id, a config section and a NamespacedKey per
 * enchantment, and reads enabled, base_value and max_level from enchantments.<configKey> on every
 * call, so config changes show without re-creating objects. Subclasses supply the display name and
 * the applyEffect/removeEffect pair. Effect strength comes from calculateEffect, which is the base
 * value times the level.
 */
package jp.evralio.enchantpack.module.customenchants.enchantments;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

/**
 * カスタムエンチャントの基底クラス
 * 各エンチャントはこのクラスを継承して実装する
 */
public abstract class CustomEnchantment {

    protected final CustomEnchantsModule plugin;
    protected final String configKey;
    /**
     * Namespace customenchants plus the id; subclasses tag their attribute modifiers with it so
     * removeEffect finds exactly their own.
     */
    protected final NamespacedKey key;
    protected final String id;

    public CustomEnchantment(CustomEnchantsModule plugin, String id, String configKey) {
        this.plugin = plugin;
        this.configKey = configKey;
        this.id = id;
        this.key = new NamespacedKey("customenchants", id);
    }

    /**
     * このエンチャントのNamespacedKeyを取得
     */
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * このエンチャントのID（コマンド用）
     */
    public String getId() {
        return id;
    }

    /**
     * このエンチャントの最大レベル
     */
    public int getMaxLevel() {
        // Falls back to 5 when the config has no entry.
        return plugin.getConfig().getInt("enchantments." + configKey + ".max_level", 5);
    }

    /**
     * このエンチャントの開始レベル（デフォルト: 1）
     */
    public int getStartLevel() {
        return 1;
    }

    /**
     * 他のエンチャントと競合するかチェック
     * @param other チェック対象のエンチャント
     * @return 競合する場合はtrue、しない場合はfalse（デフォルト: false）
     */
    public boolean conflictsWith(CustomEnchantment other) {
        return false; // デフォルトでは競合なし
    }

    /**
     * このエンチャントの表示名
     */
    public abstract String getDisplayName();

    /**
     * このエンチャントの設定キーを取得
     */
    public String getConfigKey() {
        return configKey;
    }

    /**
     * このエンチャントの基礎値を取得
     */
    public double getBaseValue() {
        // Defaults to 0.0, so an enchantment missing from the config has no strength at any level.
        return plugin.getConfig().getDouble("enchantments." + configKey + ".base_value", 0.0);
    }

    /**
     * レベルに応じた効果値を計算
     * @param level エンチャントレベル
     * @return 計算された効果値
     */
    public double calculateEffect(int level) {
        // Linear in level: base 2.5 at level 4 gives 10.0. Each subclass decides the unit, such as
        // blocks or percent.
        return getBaseValue() * level;
    }

    /**
     * このエンチャントが有効かチェック
     */
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("enchantments." + configKey + ".enabled", true);
    }

    /**
     * プレイヤーにエンチャント効果を適用
     * @param player 対象プレイヤー
     * @param totalLevel 装備から算出された合計レベル
     */
    public abstract void applyEffect(Player player, int totalLevel);

    /**
     * プレイヤーからエンチャント効果を削除
     * @param player 対象プレイヤー
     */
    public abstract void removeEffect(Player player);

    /**
     * レベルをローマ数字表記に変換（10を超える場合は算用数字）
     */
    protected String getRomanNumeral(int level) {
        // Zero and negatives give an empty label, so getFullDisplayName(0) ends in a bare space.
        if (level <= 0) {
            return "";
        } else if (level <= 10) {
            String[] romanNumerals = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
            // Index 0 is never reached here: 4 gives IV, 10 gives X, and 12 takes the next branch
            // as "12".
            return romanNumerals[level];
        } else {
            return String.valueOf(level);
        }
    }

    /**
     * エンチャント表示名にレベルを付けた完全な名前
     */
    public String getFullDisplayName(int level) {
        return getDisplayName() + " " + getRomanNumeral(level);
    }
}

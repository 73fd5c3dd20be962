package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

/**
 * カスタムエンチャントの基底クラス
 * 各エンチャントはこのクラスを継承して実装する
 */
public abstract class CustomEnchantment {

    protected final EnchantPlusModule plugin;
    protected final String configKey;
    protected final NamespacedKey key;
    protected final String id;

    /**
     * id must be a valid key path (lowercase letters, digits, _ - . /) or NamespacedKey throws.
     * The key tags this enchantment's attribute modifiers.
     */
    public CustomEnchantment(EnchantPlusModule plugin, String id, String configKey) {
        this.plugin = plugin;
        this.configKey = configKey;
        this.id = id;
        this.key = new NamespacedKey("enchantplus", id);
    }

    /**
     * このエンチャントのID（コマンド用）
     */
    public String getId() {
        return id;
    }

    /**
     * このエンチャントの表示名
     */
    public abstract String getDisplayName();

    /**
     * レベルに応じた効果値を計算
     * @param level エンチャントレベル
     * @return 計算された効果値
     */
    public double calculateEffect(int level) {
        // Read on every call, so a config reload takes effect at once. A missing base_value is
        // 0.0, which gives no effect at any level.
        return plugin.getConfig().getDouble("enchantments." + configKey + ".base_value", 0.0) * level;
    }

    /**
     * このエンチャントが有効かチェック
     */
    public boolean isEnabled() {
        // Missing entries count as enabled.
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
        if (level <= 0) {
            return "";
        } else if (level <= 10) {
            String[] romanNumerals = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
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

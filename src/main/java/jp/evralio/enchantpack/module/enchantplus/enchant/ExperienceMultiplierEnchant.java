/*
 * Puts nothing on the player: applyEffect only logs in debug mode, and removeEffect does nothing.
 * The bonus is read through getMultiplier, which takes base_value × total level as a percentage
 * and turns it into a factor.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;

/**
 * 経験値取得倍率エンチャント (カスタム実装)
 */
public class ExperienceMultiplierEnchant extends CustomEnchantment {

    public ExperienceMultiplierEnchant(EnchantPlusModule plugin) {
        super(plugin, "experience_multiplier", "experience_multiplier");
    }

    @Override
    public String getDisplayName() {
        return "経験値取得倍率";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        // このエンチャントは直接的なAttribute効果なし
        if (plugin.getConfig().getBoolean("debug", false)) {
            double effectPercent = calculateEffect(totalLevel);
            plugin.getPlugin().getLogger().info(player.getName() + " - Experience Multiplier: +" + effectPercent + "%");
        }
    }

    @Override
    public void removeEffect(Player player) {
        // 特に削除対象のAttributeなし
    }

    /**
     * 経験値倍率を取得
     * @param totalLevel 装備から算出された合計レベル
     * @return 経験値倍率（例: 1.5なら150%）
     */
    public double getMultiplier(int totalLevel) {
        // A level of zero or less gives the neutral factor, so there is no bonus and no penalty.
        if (totalLevel <= 0) {
            return 1.0; // デフォルト倍率
        }

        double effectPercent = calculateEffect(totalLevel);
        // With base_value 10, a total level of 3 gives 30%, so the factor is 1.0 + 0.3 = 1.3. A
        // missing base_value gives 1.0.
        return 1.0 + (effectPercent / 100.0); // 基礎倍率1.0に加算
    }
}

package jp.evralio.enchantpack.module.customenchants.enchantments;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * ジャンプ力上昇エンチャント (Jump Boost Effect)
 */
public class JumpBoostEnchant extends CustomEnchantment {

    public JumpBoostEnchant(CustomEnchantsModule plugin) {
        super(plugin, "jump_boost", "jump_boost");
    }

    @Override
    public String getDisplayName() {
        return "ジャンプ力上昇";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        // Zero or negative levels clear the effect instead of applying one.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }

        // 設定ファイルから効果値を取得
        double effectValue = calculateEffect(totalLevel);

        // ジャンプブーストレベルを計算（0-indexed）
        int potionLevel = (int) Math.ceil(effectValue * 5) - 1;

        // ジャンプレベルは0以上である必要がある（0 = level 1）
        potionLevel = Math.max(0, potionLevel);

        // ジャンプブーストエフェクトを適用（非常に長い持続時間）
        PotionEffect jumpEffect = new PotionEffect(
                PotionEffectType.JUMP_BOOST,
                Integer.MAX_VALUE, // 十分に長い持続時間
                potionLevel,
                false,  // ambient
                false,  // particles
                true    // showIcon
        );

        // Amplifier is ceil(value × 5) − 1, floored at 0: base 0.5 at level 1 gives ceil(2.5) − 1
        // = 2, shown as Jump Boost III. Duration is Integer.MAX_VALUE ticks.
        // The server keeps a stronger effect of the same type, so a lower level replaces it only
        // once the old one is removed.
        removeEffect(player);
        player.addPotionEffect(jumpEffect);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(player.getName() + " - Jump Boost: level " + (potionLevel + 1) + " (" + effectValue + " blocks)");
        }
    }

    @Override
    public void removeEffect(Player player) {
        // ジャンプブーストエフェクトを削除
        if (player.hasPotionEffect(PotionEffectType.JUMP_BOOST)) {
            // アイコン表示ありかつ非アンビエントのエフェクトのみを削除対象とする
            var currentEffect = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
            // Only a non-ambient effect that shows its icon, as created in applyEffect, is
            // removed; ambient or icon-less jump boosts stay.
            if (currentEffect != null && currentEffect.hasIcon() && !currentEffect.isAmbient()) {
                player.removePotionEffect(PotionEffectType.JUMP_BOOST);
            }
        }
    }
}

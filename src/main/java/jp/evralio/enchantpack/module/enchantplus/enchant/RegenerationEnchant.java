package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Regeneration Enchantment
 * Continuously grants the player Regeneration effect with scaled level.
 * 再生能力エンチャント - レベルに応じてポーションエフェクトのレベルが上昇
 * 1-5 levels → Regeneration Level 1
 * 6-10 levels → Regeneration Level 2
 * 11-15 levels → Regeneration Level 3
 * 16-20 levels → Regeneration Level 4
 * 21-25 levels → Regeneration Level 5
 */
public class RegenerationEnchant extends CustomEnchantment {
    
    public RegenerationEnchant(EnchantPlusModule plugin) {
        super(plugin, "regeneration", "regeneration");
    }
    @Override
    public String getDisplayName() {
        return "再生能力";
    }
    
    @Override
    public void applyEffect(Player player, int totalLevel) {
        // A total level of zero or less removes every Regeneration effect on the player, including
        // one from a potion, because removal goes by type.
        if (totalLevel <= 0) {
            removeEffect(player);
            return;
        }
        
        // Calculate potion level (1-5 levels → Level 1, 6-10 → Level 2, etc.)
        // totalLevel / 5 を切り上げて計算
        int potionLevel = Math.max(1, (totalLevel + 4) / 5);
        // (totalLevel + 4) / 5 is totalLevel / 5 rounded up: 1→1, 5→1, 6→2, 23→5. Levels above 25
        // would give 6 or more, so this holds the result at 5.
        potionLevel = Math.min(potionLevel, 5);  // Cap at level 5
        
        // Apply Regeneration effect with scaled level
        PotionEffect regeneration = new PotionEffect(
            PotionEffectType.REGENERATION,
            Integer.MAX_VALUE,
            potionLevel - 1,  // Potion level is 0-indexed (0 = Level 1)
            false,
            false,
            false
        );
        
        // The amplifier is potionLevel - 1, so it always lies from 0 to 4.
        // The server keeps a stronger effect of the same type, so a lower level replaces it only
        // once the old one is removed.
        removeEffect(player);
        player.addPotionEffect(regeneration);
        
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Regeneration: Level " + potionLevel + 
                " (enchant level " + totalLevel + ")"
            );
        }
    }
    
    @Override
    public void removeEffect(Player player) {
        player.removePotionEffect(PotionEffectType.REGENERATION);
    }
}

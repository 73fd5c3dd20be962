package jp.evralio.enchantpack.module.enchantplus.enchant;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item Repair Enchantment
 * Repairs worn armor and held items; the module's repair task calls applyEffect every 400 ticks.
 * アイテム修理エンチャント - 耐久値を (base_value × レベル) ずつ回復
 */
public class ItemRepairEnchant extends CustomEnchantment {

    public ItemRepairEnchant(EnchantPlusModule plugin) {
        super(plugin, "item_repair", "item_repair");
    }

    @Override
    public String getDisplayName() {
        return "アイテム修理";
    }

    @Override
    public void applyEffect(Player player, int totalLevel) {
        if (totalLevel <= 0) {
            return;
        }

        // Every item gets the full amount, e.g. base 1 at total level 3 repairs 3 points of each
        // damaged piece of armor and of both held items.
        int amount = (int) calculateEffect(totalLevel);
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            repair(armor, amount);
        }
        repair(player.getInventory().getItemInMainHand(), amount);
        repair(player.getInventory().getItemInOffHand(), amount);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " - Item Repair: " + amount + " durability per item (enchant level " + totalLevel + ")"
            );
        }
    }

    /**
     * Lowers the item's damage by amount, never below no damage.
     */
    private void repair(ItemStack item, int amount) {
        // Empty slots and items that never took damage carry no meta to change.
        if (item == null || !item.hasItemMeta()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable damageable && damageable.getDamage() > 0) {
            damageable.setDamage(Math.max(0, damageable.getDamage() - amount));
            // The stacks from the inventory are the worn and held items themselves, so writing
            // the meta back repairs them in place.
            item.setItemMeta(meta);
        }
    }

    /**
     * Repairing leaves nothing on the player, so there is nothing to undo here.
     */
    @Override
    public void removeEffect(Player player) {
        // Nothing to remove
    }
}

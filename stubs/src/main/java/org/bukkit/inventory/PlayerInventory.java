// Stand-in for the server API: a player's 36 storage slots (0 is the main hand), armor and off hand.
// Changing a piece of armor fires PlayerArmorChangeEvent, as the server does.
package org.bukkit.inventory;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent.SlotType;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    /** Boots, leggings, chestplate, helmet. */
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public PlayerInventory(Player holder) {
        // Size 36 here; Bukkit's player inventory also numbers the armor and off hand slots.
        super(holder, 36);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public ItemStack getItemInMainHand() {
        // Always slot 0 here; Bukkit reads the player's selected hotbar slot.
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand != null ? offHand : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null ? null : item.clone();
    }

    public void setBoots(ItemStack item) {
        setArmor(0, SlotType.FEET, item);
    }

    public void setLeggings(ItemStack item) {
        setArmor(1, SlotType.LEGS, item);
    }

    public void setChestplate(ItemStack item) {
        setArmor(2, SlotType.CHEST, item);
    }

    public void setHelmet(ItemStack item) {
        setArmor(3, SlotType.HEAD, item);
    }

    private void setArmor(int index, SlotType slot, ItemStack item) {
        ItemStack old = armor[index];
        armor[index] = item == null ? null : item.clone();
        Bukkit.getServer().getPluginManager().callEvent(
                new PlayerArmorChangeEvent((Player) getHolder(), slot, old, armor[index]));
    }
}

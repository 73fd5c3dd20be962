package jp.evralio.enchantpack.module.enchantplus.listener;

import java.util.HashMap;

import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;
import jp.evralio.enchantpack.module.enchantplus.util.GUIManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Guards the custom anvil inventory. Raw slots 0 and 1 are inputs, 2 is the result and 3 to 8 are
 * fixed. Raw slots from 9 up belong to the player's own inventory, and clicks there are not
 * cancelled, except a shift-click, which moves at most one item into an empty input slot.
 */
public class AnvilListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();

        // The holder check tells this GUI apart from other inventories. The per-player GUIManager
        // entry then supplies the instance to act on.
        if (!(e.getInventory().getHolder() instanceof AnvilGUI)) return;
        AnvilGUI gui = GUIManager.getGUI(player);
        if (gui == null) return;

        int slot = e.getRawSlot();

        // Result Slot (2)
        if (slot == 2) {
            // The click is cancelled so vanilla handling never moves the result item itself.
            // Handing out the result is left to applyResult.
            e.setCancelled(true);
            gui.applyResult();
        }
        // Input Slots (0, 1), or a shift-click from the player's inventory (raw slot 9 and up)
        else if (slot == 0 || slot == 1 || (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && player.getInventory().equals(e.getClickedInventory()))) {
            if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY &&
                    e.getClickedInventory() != null && e.getClickedInventory().equals(player.getInventory())) {
                // Shift clicked from player inventory
                ItemStack clickedItem = e.getCurrentItem();
                // A placeholder pane counts as an empty input slot
                ItemStack left = gui.getInventory().getItem(0);
                int targetSlot = left == null || gui.isPlaceholder(left) ? 0 : 1;
                ItemStack target = gui.getInventory().getItem(targetSlot);

                // If target slot empty, move one item there; otherwise nothing moves
                if (clickedItem != null && (target == null || gui.isPlaceholder(target))) {
                    ItemStack clone = clickedItem.clone();
                    clone.setAmount(1); // Only take 1
                    gui.getInventory().setItem(targetSlot, clone);
                    clickedItem.setAmount(clickedItem.getAmount() - 1);
                    if (clickedItem.getAmount() <= 0)
                        e.setCurrentItem(null);
                }
                e.setCancelled(true);
            } else if (e.getClickedInventory() != null && e.getClickedInventory().equals(gui.getInventory())) {
                // Clicking in GUI slots
                if (e.getClick() == ClickType.LEFT || e.getClick() == ClickType.RIGHT || e.getClick() == ClickType.NUMBER_KEY || e.getClick() == ClickType.MIDDLE) {

                    // Process next tick to see what remains in the slot
                    Bukkit.getScheduler().runTaskLater(gui.getPlugin().getPlugin(), () -> {
                        // Click events fire before the inventory changes, so the slot is read one
                        // tick later, once the click has taken effect.
                        ItemStack item = gui.getInventory().getItem(slot);
                        // An input slot keeps at most one item and the rest goes back to the
                        // player. For example, placing a stack of 16 leaves 1 and returns 15.
                        if (item != null && item.getAmount() > 1) {
                            // Keep only one item in the slot and give the rest back to the player
                            ItemStack remainder = item.clone();
                            remainder.setAmount(item.getAmount() - 1);
                            item.setAmount(1);

                            HashMap<Integer, ItemStack> failed = player.getInventory().addItem(remainder);
                            // addItem returns whatever did not fit, and that part is dropped at
                            // the player's location.
                            if (!failed.isEmpty()) {
                                failed.values().forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
                            }
                        }
                        gui.updateResult();
                    }, 1L);
                    return; // Return here to avoid double update
                }
            }

            // Other click types on input slots, such as shift or double-click, skip the one-item
            // rule and only refresh the result next tick.
            Bukkit.getScheduler().runTaskLater(gui.getPlugin().getPlugin(), gui::updateResult, 1L);
        }
        // Bottom Row (3-8)
        else if (slot >= 3 && slot <= 8) {
            e.setCancelled(true); // Cannot touch GUI structure
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player))
            return;
        Player player = (Player) e.getWhoClicked();

        if (!(e.getInventory().getHolder() instanceof AnvilGUI))
            return;
        AnvilGUI gui = GUIManager.getGUI(player);
        if (gui == null)
            return;

        // A drag is one event covering all its slots, so touching any fixed slot cancels the whole
        // drag.
        for (int slot : e.getRawSlots()) {
            if (slot >= 3 && slot <= 8) { // Fixed slots
                e.setCancelled(true);
                return;
            }
        }

        // Dragging across other slots is allowed, update result later
        Bukkit.getScheduler().runTaskLater(gui.getPlugin().getPlugin(), gui::updateResult, 1L);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player))
            return;
        Player player = (Player) e.getPlayer();

        if (!(e.getInventory().getHolder() instanceof AnvilGUI))
            return;
        AnvilGUI gui = GUIManager.getGUI(player);
        if (gui == null)
            return;

        // Items are returned while the GUI is still registered. removeGUI comes last.
        gui.returnItems();

        GUIManager.removeGUI(player);
    }
}

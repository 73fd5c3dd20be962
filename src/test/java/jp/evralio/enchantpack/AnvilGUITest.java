/*
 * Drives the custom anvil GUI that the enchantplus command opens, through events fired on the test
 * server. Each test starts with Steve at level 100 and the GUI open; place puts items in input
 * slots 0 and 1, fires a click and ticks once, after which slot 2 holds the preview and slot 3 an
 * item whose name states the level cost. Clicking slot 2 pays and takes the result, while closing
 * the GUI hands the inputs back and unregisters it.
 */
package jp.evralio.enchantpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;
import jp.evralio.enchantpack.module.enchantplus.manager.VillagerTradeManager;
import jp.evralio.enchantpack.module.enchantplus.util.GUIManager;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnvilGUITest extends ServerTestSupport {

    private AnvilGUI gui;
    private Inventory slots;

    @BeforeEach
    void openGUI() throws Exception {
        start();
        // 100 levels covers every cost these tests meet, so payment fails only where the level is
        // set lower on purpose.
        steve.setLevel(100);
        runAs(steve, "enchantplus");
        // The open top inventory's holder is the AnvilGUI itself, which a later test compares with
        // GUIManager's entry.
        gui = (AnvilGUI) steve.getOpenInventory().getTopInventory().getHolder();
        slots = gui.getInventory();
    }

    private ItemStack book(String id, int level) {
        return VillagerTradeManager.createEnchantmentBook(enchantPlus(),
                enchantPlus().getEnchantmentManager().getEnchantment(id), level);
    }

    private Map<String, Integer> enchantsOf(ItemStack item) {
        return enchantPlus().getEnchantmentManager().getEnchantsFromItem(item);
    }

    private InventoryClickEvent click(int rawSlot, ClickType type, InventoryAction action) {
        // Firing the event through the plugin manager runs the GUI's listeners; the event is
        // returned so tests can check whether it was cancelled.
        InventoryClickEvent event = new InventoryClickEvent(steve.getOpenInventory(), rawSlot, type, action);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Puts the inputs in place as the player's click does, and lets the next tick's refresh run. */
    private ItemStack place(ItemStack left, ItemStack right) {
        slots.setItem(0, left);
        slots.setItem(1, right);
        click(0, ClickType.LEFT, InventoryAction.PLACE_ALL);
        server.tick(1);
        // Null here means the pair has no valid result, as with boots and a helmet.
        return slots.getItem(2);
    }

    @Test
    void bookPlusBookPreviewsAndClickingPaysAndConsumes() {
        // Two level-1 books of the same enchantment merge into one book at level 2.
        ItemStack preview = place(book("luck", 1), book("luck", 1));
        assertEquals(Material.ENCHANTED_BOOK, preview.getType());
        assertEquals(Map.of("luck", 2), enchantsOf(preview));
        assertEquals("幸運の加護 II", plain(preview.getItemMeta().displayName()));
        int shown = shownCost();
        assertTrue(Set.of(2, 4, 6).contains(shown));

        // The pickup click is cancelled; the GUI takes the levels itself, puts the result into
        // Steve's inventory (landing in slot 0) and resets slots 0, 1 and 2 to their placeholder
        // panes.
        assertTrue(click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(100 - shown, steve.getLevel());
        assertEquals(Map.of("luck", 2), enchantsOf(steve.getInventory().getItem(0)));
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS_PANE, slots.getItem(0).getType());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, slots.getItem(1).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, slots.getItem(2).getType());

        // The multiplier is random: each charge must still be the cost shown for those inputs
        for (int round = 0; round < 5; round++) {
            int level = steve.getLevel();
            place(book("luck", 1), book("thorns", 1));
            shown = shownCost();
            click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
            assertEquals(level - shown, steve.getLevel());
        }
    }

    private int shownCost() {
        // Strips the "必要レベル: " prefix from slot 3's plain name and parses the rest, so "必要レベル: 4"
        // gives 4.
        return Integer.parseInt(plain(slots.getItem(3).getItemMeta().displayName()).substring("必要レベル: ".length()));
    }

    @Test
    void inputPairs() {
        ItemStack boots = epItem(Material.DIAMOND_BOOTS, "luck", 2);
        // A book and armor with the same enchantment at equal level 2 give level 3, and the armor,
        // not the book, comes out as the result.
        assertEquals(Map.of("luck", 3), enchantsOf(place(book("luck", 2), boots)));
        assertEquals(Material.DIAMOND_BOOTS, slots.getItem(2).getType());
        assertEquals(Map.of("luck", 2, "thorns", 1), enchantsOf(place(boots, book("thorns", 1))));
        // Differing levels keep the higher one, so 2 and 4 give 4; boots paired with a helmet give
        // no result at all.
        assertEquals(Map.of("luck", 4), enchantsOf(place(boots, epItem(Material.DIAMOND_BOOTS, "luck", 4))));
        assertNull(place(boots, epItem(Material.DIAMOND_HELMET, "luck", 2)));

        // A plain item with no enchantments still takes a book, in either slot order.
        ItemStack sword = place(new ItemStack(Material.DIAMOND_SWORD), book("luck", 1));
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals(Map.of("luck", 1), enchantsOf(sword));
        assertEquals(Material.DIAMOND_SWORD, place(book("luck", 1), new ItemStack(Material.DIAMOND_SWORD)).getType());

        // An unnamed Enchantment represents a vanilla one stored on a book; merging two such books
        // at level 2 gives 3 as a stored enchantment and leaves the book's direct enchantments
        // empty.
        Enchantment sharpness = new Enchantment() { };
        ItemStack vanillaBook = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta stored = (EnchantmentStorageMeta) vanillaBook.getItemMeta();
        stored.addStoredEnchant(sharpness, 2, true);
        vanillaBook.setItemMeta(stored);
        ItemMeta merged = place(vanillaBook, vanillaBook).getItemMeta();
        assertEquals(Map.of(sharpness, 3), ((EnchantmentStorageMeta) merged).getStoredEnchants());
        assertEquals(Map.of(), merged.getEnchants());
    }

    @Test
    void tooFewLevelsShowsRedPaneAndUnlimitedIsFree() {
        steve.setLevel(0);
        // With no levels the result slot shows a red pane, and clicking it leaves the inputs in
        // place and gives nothing.
        assertEquals(Material.RED_STAINED_GLASS_PANE, place(book("luck", 1), book("luck", 1)).getType());
        click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        assertEquals(Material.ENCHANTED_BOOK, slots.getItem(0).getType());
        assertEquals(0, count(steve, Material.ENCHANTED_BOOK));

        // The unlimited permission lifts the level check: the book is handed over and the level
        // stays at 0.
        steve.setPermission("enchantplus.gui.unlimited", true);
        assertEquals(Material.ENCHANTED_BOOK, place(book("luck", 1), book("luck", 1)).getType());
        click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        assertEquals(0, steve.getLevel());
        assertEquals(1, count(steve, Material.ENCHANTED_BOOK));
    }

    @Test
    void shiftClickMovesOneItemAndStacksAreCutToOne() {
        ItemStack books = book("luck", 1);
        books.setAmount(3);
        steve.getInventory().setItem(5, books);
        // Raw slot numbers past the top inventory's size address the player's inventory, so this
        // is Steve's slot 5.
        int rawSlot = slots.getSize() + 5;
        for (int i = 0; i < 3; i++) {
            // Each shift-click is cancelled and moves one book: the first fills slot 0, the second
            // slot 1, and the third has nowhere to go, so one book stays behind.
            assertTrue(click(rawSlot, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY).isCancelled());
        }
        server.tick(1);
        assertEquals(1, slots.getItem(0).getAmount());
        assertEquals(1, slots.getItem(1).getAmount());
        assertEquals(1, steve.getInventory().getItem(5).getAmount());
        assertEquals(Map.of("luck", 2), enchantsOf(slots.getItem(2)));

        ItemStack stack = book("thorns", 1);
        stack.setAmount(16);
        place(stack, null);
        assertEquals(1, slots.getItem(0).getAmount());
        // Only one of the 16 books stays in the input; the other 15 return to Steve, beside the
        // one left in his slot 5.
        assertEquals(1 + 15, count(steve, Material.ENCHANTED_BOOK));

        // A stack dragged into one input is not cut, but the result is still one item
        stack.setAmount(3);
        slots.setItem(0, stack);
        server.getPluginManager().callEvent(new InventoryDragEvent(steve.getOpenInventory(), Set.of(0)));
        server.tick(1);
        click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        assertEquals(2, slots.getItem(0).getAmount());
        assertEquals(1 + 15 + 1, count(steve, Material.ENCHANTED_BOOK));
    }

    @Test
    void fixedSlotsRefuseClicksAndDragsAndClosingReturnsInputs() {
        // Slot 5 is fixed, so clicking it is cancelled; a drag touching fixed slot 4 is refused as
        // a whole, while a drag over only the two inputs is allowed.
        assertTrue(click(5, ClickType.LEFT, InventoryAction.PICKUP_ALL).isCancelled());
        InventoryDragEvent fixed = new InventoryDragEvent(steve.getOpenInventory(), Set.of(1, 4));
        server.getPluginManager().callEvent(fixed);
        assertTrue(fixed.isCancelled());
        InventoryDragEvent inputs = new InventoryDragEvent(steve.getOpenInventory(), Set.of(0, 1));
        server.getPluginManager().callEvent(inputs);
        assertFalse(inputs.isCancelled());

        assertSame(gui, GUIManager.getGUI(steve));
        place(book("luck", 1), epItem(Material.DIAMOND_BOOTS, "luck", 1));
        // Closing returns both inputs to Steve, keeps the placeholder panes out of his inventory
        // and removes the GUIManager entry.
        steve.closeInventory();
        assertEquals(1, count(steve, Material.ENCHANTED_BOOK));
        assertEquals(1, count(steve, Material.DIAMOND_BOOTS));
        assertEquals(0, count(steve, Material.LIME_STAINED_GLASS_PANE));
        assertNull(GUIManager.getGUI(steve));

        // With a full inventory the result and the inputs handed back fall at the player's feet
        runAs(steve, "enchantplus");
        // slots is fetched again from the newly opened view.
        slots = steve.getOpenInventory().getTopInventory();
        for (int i = 0; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        place(book("luck", 1), book("luck", 1));
        click(2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        place(book("thorns", 1), epItem(Material.DIAMOND_BOOTS, "luck", 1));
        steve.closeInventory();
        List<ItemStack> dropped = server.getWorld().getDroppedItems();
        // Drops come in the order they arise: the luck II result first, then the two inputs handed
        // back on close.
        assertEquals(List.of(Material.ENCHANTED_BOOK, Material.ENCHANTED_BOOK, Material.DIAMOND_BOOTS),
                dropped.stream().map(ItemStack::getType).toList());
        assertEquals(Map.of("luck", 2), enchantsOf(dropped.get(0)));
    }
}

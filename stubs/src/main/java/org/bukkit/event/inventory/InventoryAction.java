// Stand-in for the server API: what a click does to the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PLACE_ALL,
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY
}

// Stand-in for the server API: how the player clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    NUMBER_KEY,
    MIDDLE
}

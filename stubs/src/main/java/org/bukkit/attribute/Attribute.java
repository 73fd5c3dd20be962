// Stand-in for the server API: the player attributes the plugin changes.
package org.bukkit.attribute;

public enum Attribute {
    MOVEMENT_SPEED,
    KNOCKBACK_RESISTANCE,
    STEP_HEIGHT,
    BLOCK_INTERACTION_RANGE,
    BLOCK_BREAK_SPEED,
    LUCK,
    ARMOR_TOUGHNESS
}

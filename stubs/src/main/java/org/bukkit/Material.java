// Stand-in for the server API: the item and block types the plugin and its tests use.
package org.bukkit;

public enum Material {
    AIR,
    ANVIL,
    CHIPPED_ANVIL,
    DAMAGED_ANVIL,
    STONE,
    BOOK,
    ENCHANTED_BOOK,
    EMERALD,
    EXPERIENCE_BOTTLE,
    ARROW,
    NETHER_STAR,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    DIAMOND_SWORD,
    DIAMOND_HELMET,
    DIAMOND_CHESTPLATE,
    DIAMOND_LEGGINGS,
    DIAMOND_BOOTS,
    IRON_BOOTS
}

// Stand-in for the server API: the potion effects the plugin grants.
package org.bukkit.potion;

public enum PotionEffectType {
    JUMP_BOOST,
    NIGHT_VISION,
    REGENERATION,
    SATURATION,
    SLOW_FALLING,
    WATER_BREATHING,
    FIRE_RESISTANCE,
    INVISIBILITY,
    ABSORPTION
}

// Stand-in for the server API: a vanilla enchantment, used by the plugin only as a map key.
package org.bukkit.enchantments;

public abstract class Enchantment {
}

// Stand-in for the server API: the durability damage an item has taken.
package org.bukkit.inventory.meta;

public interface Damageable {
    int getDamage();

    void setDamage(int damage);
}

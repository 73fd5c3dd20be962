// Stand-in for the server's meta of items other than books: it also holds durability damage.
package jp.evralio.standin;

import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class DamageableItemMeta extends ItemMeta implements Damageable {
    private int damage;

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public DamageableItemMeta clone() {
        return (DamageableItemMeta) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && ((DamageableItemMeta) other).damage == damage;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + damage;
    }
}

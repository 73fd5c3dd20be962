// Stand-in for the server API: an entity with health that can be damaged and killed.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    private double health = 20.0;
    private Player killer;

    public LivingEntity(Location location) {
        super(location);
    }

    public void damage(double amount) {
        health = Math.max(0.0, health - amount);
    }

    public double getHealth() {
        return health;
    }

    public Player getKiller() {
        return killer;
    }

    /** Host side: the player who dealt the killing blow. */
    public void setKiller(Player killer) {
        this.killer = killer;
    }
}

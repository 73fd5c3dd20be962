// Stand-in for the server API: a player is about to gain experience points, from an orb or not.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerExpChangeEvent extends PlayerEvent {
    private final Entity source;
    private int amount;

    public PlayerExpChangeEvent(Player player, int amount) {
        this(player, null, amount);
    }

    public PlayerExpChangeEvent(Player player, Entity source, int amount) {
        super(player);
        this.source = source;
        this.amount = amount;
    }

    public Entity getSource() {
        return source;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

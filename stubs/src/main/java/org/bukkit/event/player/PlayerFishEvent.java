// Stand-in for the server API: a step of fishing, with the experience a catch drops.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerFishEvent extends PlayerEvent {
    public enum State {
        FISHING,
        CAUGHT_FISH
    }

    private final State state;
    private int expToDrop;

    public PlayerFishEvent(Player player, State state, int expToDrop) {
        super(player);
        this.state = state;
        this.expToDrop = expToDrop;
    }

    public State getState() {
        return state;
    }

    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int exp) {
        this.expToDrop = exp;
    }
}

// Stand-in for the server API: an experience orb, with the reason it was spawned for.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    public enum SpawnReason {
        PLAYER_DEATH,
        ENTITY_DEATH,
        FISHING,
        BLOCK_BREAK
    }

    private final SpawnReason spawnReason;

    /** Host side: an orb dropped for the given reason. */
    public ExperienceOrb(Location location, SpawnReason spawnReason) {
        super(location);
        this.spawnReason = spawnReason;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }
}

// Stand-in for the server API: an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public String getName() {
        // Gives the stub class's simple name, where the server gives the entity type's display
        // name.
        return getClass().getSimpleName();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }
}

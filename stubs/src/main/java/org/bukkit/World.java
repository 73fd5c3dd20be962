// Stand-in for the server API: a world that holds spawned entities and dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();

    /** Creates the entity; a living one is announced with CreatureSpawnEvent and kept unless cancelled. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living);
            Bukkit.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return entity;
            }
        }
        entities.add(entity);
        return entity;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item.clone());
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Host side: the items dropped into this world so far. */
    public List<ItemStack> getDroppedItems() {
        return new ArrayList<>(droppedItems);
    }
}

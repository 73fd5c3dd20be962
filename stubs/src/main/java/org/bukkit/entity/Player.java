// Stand-in for the server API: an online player with inventory, attributes, effects,
// experience level, permissions and the messages it has received.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final Map<String, String> permissionDefaults;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<Component> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private boolean op;
    private boolean sneaking;
    private int level;
    private InventoryView openView;

    /** Host side: permissionDefaults maps a declared permission to true, false, op or not op. */
    public Player(String name, Location location, Map<String, String> permissionDefaults) {
        super(location);
        this.name = name;
        this.permissionDefaults = permissionDefaults;
        // Only these seven attributes are kept, so getAttribute gives null for any other, such as
        // max health, which a server player has.
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(0.1));
        attributes.put(Attribute.KNOCKBACK_RESISTANCE, new AttributeInstance(0.0));
        attributes.put(Attribute.STEP_HEIGHT, new AttributeInstance(0.6));
        attributes.put(Attribute.BLOCK_INTERACTION_RANGE, new AttributeInstance(4.5));
        attributes.put(Attribute.BLOCK_BREAK_SPEED, new AttributeInstance(1.0));
        attributes.put(Attribute.LUCK, new AttributeInstance(0.0));
        attributes.put(Attribute.ARMOR_TOUGHNESS, new AttributeInstance(0.0));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(Component message) {
        // The message is only recorded for getReceivedMessages; nothing is shown.
        messages.add(message);
    }

    /** Host side: every message this player has received, oldest first. */
    public List<Component> getReceivedMessages() {
        return messages;
    }

    /** An explicit grant wins, then the plugin.yml default of a declared permission, else op only. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) {
            return set;
        }
        String def = permissionDefaults.get(permission);
        if (def == null) {
            return op;
        }
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Host side: grants or denies one permission explicitly, as a permissions plugin would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    /** Closes what is open first, then shows the inventory above the player's own. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is fired, so a listener cannot cancel the open; the server fires
        // one first.
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    public InventoryView getOpenInventory() {
        // Gives null when nothing is open, where the server gives the player's own crafting view.
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView closing = openView;
            openView = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}

// Stand-in for the server itself (no registry here serves Paper): it loads a plugin from its
// plugin.yml, holds players and one world, dispatches commands, fires events through the plugin
// manager and advances scheduled ticks. None of the plugin's own behaviour lives here.
package jp.evralio.standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    /** The console: holds every permission and keeps the messages it receives. */
    public static class Console implements CommandSender {
        private final List<Component> messages = new ArrayList<>();

        @Override
        public void sendMessage(Component message) {
            // Messages are only kept in this list; a real server console writes what it receives
            // to the server log instead.
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        public List<Component> getReceivedMessages() {
            return messages;
        }
    }

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Console console = new Console();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commandsByLabel = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();

    /** A server whose plugins keep their data under root/plugins/. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml through the loader, creates the main class and calls onLoad. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        String version = String.valueOf(description.get("version"));
        Map<String, PluginCommand> commands = new HashMap<>();
        for (Map.Entry<?, ?> entry : section(description, "commands").entrySet()) {
            String label = String.valueOf(entry.getKey()).toLowerCase();
            Object aliases = section(description, "commands", label).get("aliases");
            List<String> aliasList = aliases instanceof List<?> list
                    ? list.stream().map(a -> String.valueOf(a).toLowerCase()).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases).toLowerCase());
            PluginCommand command = new PluginCommand(label);
            commands.put(label, command);
            commandsByLabel.put(label, command);
            aliasList.forEach(alias -> commandsByLabel.putIfAbsent(alias, command));
        }
        for (Map.Entry<?, ?> entry : section(description, "permissions").entrySet()) {
            Object def = section(description, "permissions", String.valueOf(entry.getKey())).get("default");
            if (def != null) {
                permissionDefaults.put(String.valueOf(entry.getKey()), String.valueOf(def).toLowerCase());
            }
        }
        Class<?> main = Class.forName(String.valueOf(description.get("main")), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        PluginMeta meta = new PluginMeta() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
        plugin.init(this, meta, new File(root, "plugins/" + name), commands);
        plugins.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    private static Map<?, ?> section(Map<?, ?> map, String... path) {
        Object current = map;
        for (String key : path) {
            current = current instanceof Map<?, ?> m ? m.get(key) : null;
        }
        return current instanceof Map<?, ?> m ? m : Map.of();
    }

    /** Enables each loaded plugin; one whose onEnable throws is logged and left disabled. */
    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            if (enabled.contains(plugin)) {
                continue;
            }
            try {
                plugin.onEnable();
                enabled.add(plugin);
            } catch (Throwable e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getPluginMeta().getName(), e);
                disable(plugin);
            }
        }
    }

    /** Disables the enabled plugins, last enabled first. */
    public void disablePlugins() {
        List<JavaPlugin> order = new ArrayList<>(enabled);
        Collections.reverse(order);
        for (JavaPlugin plugin : order) {
            enabled.remove(plugin);
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getPluginMeta().getName(), e);
            }
            disable(plugin);
        }
    }

    private void disable(JavaPlugin plugin) {
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Puts a player online at the world's spawn and fires PlayerJoinEvent. */
    public Player addPlayer(String name) {
        Player player = new Player(name, new Location(world, 0, 64, 0), permissionDefaults);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Runs "label args..." as the sender; false when no command has that label or alias. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = commandsByLabel.get(parts[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Completes the last word of "label args..."; a trailing space starts an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commandsByLabel.get(parts[0].toLowerCase());
        return command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Advances the scheduler by the given number of ticks. */
    public void tick(int ticks) {
        scheduler.tick(ticks);
    }

    public World getWorld() {
        return world;
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase();
        return players.values().stream()
                .filter(p -> p.getName().toLowerCase().startsWith(lower))
                .min(Comparator.comparingInt(p -> p.getName().length()))
                .orElse(null);
    }
}

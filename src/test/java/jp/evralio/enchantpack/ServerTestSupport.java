package jp.evralio.enchantpack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.listeners.AnvilListener;
import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.manager.EnchantmentManager;
import jp.evralio.standin.StandInServer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads the plugin from its plugin.yml, as a
 * server does; player "Steve" is online and not op.
 */
abstract class ServerTestSupport {

    /**
     * New for each test; the plugin's data folder is root/plugins/EnchantPack.
     */
    @TempDir
    File root;
    StandInServer server;
    EnchantPack plugin;
    Player steve;

    /** Writes a bundled config file into the data folder with texts replaced: from, to, from, to ... */
    void configure(String file, String... fromTo) throws IOException {
        String text;
        // A missing resource gives null, and the read then fails with a NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/" + file)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Pairs apply in order and each replaces every occurrence; an odd count fails on the
        // missing replacement once its text is checked.
        for (int i = 0; i < fromTo.length; i += 2) {
            // Fails, naming the text, when the bundled file no longer contains it.
            assertTrue(text.contains(fromTo[i]), fromTo[i]);
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Path target = dataFile(file);
        Files.createDirectories(target.getParent());
        Files.writeString(target, text);
    }

    Path dataFile(String file) {
        return root.toPath().resolve("plugins/EnchantPack/" + file);
    }

    /**
     * Steve joins only after enablePlugins, so the PlayerJoinEvent reaches listeners the plugin
     * registered while enabling.
     */
    void start() throws Exception {
        server = new StandInServer(root);
        plugin = (EnchantPack) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        steve = server.addPlayer("Steve");
    }

    @AfterEach
    void stop() {
        if (server != null) {
            // disablePlugins skips plugins a test already disabled, so a second call does nothing
            // more.
            server.disablePlugins();
        }
    }

    void run(String commandLine) {
        // Passes whenever the label or an alias is registered, whatever the command replies.
        assertTrue(server.dispatchCommand(server.getConsoleSender(), commandLine));
    }

    void runAs(Player player, String commandLine) {
        assertTrue(server.dispatchCommand(player, commandLine));
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static List<String> plain(List<Component> components) {
        return components.stream().map(ServerTestSupport::plain).toList();
    }

    static String last(List<Component> messages) {
        return plain(messages.get(messages.size() - 1));
    }

    List<String> consoleMessages() {
        return plain(server.getConsoleSender().getReceivedMessages());
    }

    CustomEnchantsModule customEnchants() {
        return plugin.getModuleRegistry().getModule("customenchants", CustomEnchantsModule.class);
    }

    EnchantPlusModule enchantPlus() {
        return plugin.getModuleRegistry().getModule("enchantplus", EnchantPlusModule.class);
    }

    /** An item carrying CustomEnchants enchantments, written by the module's own helper. */
    ItemStack ceItem(Material type, Map<String, Integer> enchants) {
        ItemStack item = new ItemStack(type);
        AnvilListener.applyCustomEnchantsToItem(item, enchants, customEnchants());
        return item;
    }

    /** An item carrying EnchantPlus enchantments given as id, level, id, level ... */
    ItemStack epItem(Material type, Object... idsAndLevels) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        EnchantmentManager manager = enchantPlus().getEnchantmentManager();
        // Pair i goes under the manager's id and level keys for index i; a trailing odd argument
        // is ignored, and a non-String id or non-Integer level fails the cast.
        for (int i = 0; i < idsAndLevels.length / 2; i++) {
            pdc.set(manager.getEnchantIdKey(i), PersistentDataType.STRING, (String) idsAndLevels[2 * i]);
            pdc.set(manager.getEnchantLevelKey(i), PersistentDataType.INTEGER, (Integer) idsAndLevels[2 * i + 1]);
        }
        item.setItemMeta(meta);
        return item;
    }

    static int count(Player player, Material type) {
        // Sums stack amounts, skipping null slots.
        return Arrays.stream(player.getInventory().getContents())
                .filter(i -> i != null && i.getType() == type)
                .mapToInt(ItemStack::getAmount).sum();
    }
}

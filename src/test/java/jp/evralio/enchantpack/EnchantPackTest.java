package jp.evralio.enchantpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.evralio.enchantpack.common.EnchantPackModule;
import jp.evralio.enchantpack.common.ModuleRegistry;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;

class EnchantPackTest extends ServerTestSupport {

    @Test
    void startEnablesBothModulesAndStopRemovesEffects() throws Exception {
        start();
        assertTrue(Files.exists(dataFile("config.yml")));
        // A list comparison, so the ids must come in this order, not merely be present.
        assertEquals(List.of("enchantplus", "customenchants"), plugin.getModuleRegistry().getEnabledIds());
        assertTrue(consoleMessages().contains("[EnchantPack] v1.0.0 を有効化しました。"));

        steve.getInventory().setBoots(ceItem(Material.DIAMOND_BOOTS, Map.of("movement_speed", 1)));
        steve.getInventory().setHelmet(epItem(Material.DIAMOND_HELMET, "luck", 2));
        // Worked values: CustomEnchants movement_speed 1 lifts speed from the 0.1 base to 0.12,
        // and EnchantPlus luck 2 lifts luck from 0 to 2.0.
        assertEquals(0.12, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(2.0, steve.getAttribute(Attribute.LUCK).getValue(), 1e-9);

        // The items stay worn, so only the modules' disable cleanup can bring the values back to
        // their bases.
        server.disablePlugins();
        assertEquals(0.1, steve.getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(0.0, steve.getAttribute(Attribute.LUCK).getValue(), 1e-9);
        assertTrue(consoleMessages().contains("[EnchantPack] を無効化しました。"));
    }

    @Test
    void moduleSwitchedOffInConfigIsNotEnabled() throws Exception {
        configure("config.yml", "customenchants:\n    enabled: true", "customenchants:\n    enabled: false");
        start();
        assertEquals(List.of("enchantplus"), plugin.getModuleRegistry().getEnabledIds());
        run("cenchants list");
        assertFalse(consoleMessages().contains("=== カスタムエンチャント一覧 ==="));
    }

    @Test
    void failingModuleIsSkippedAndModulesStopInReverse() throws Exception {
        start();
        List<String> calls = new ArrayList<>();
        ModuleRegistry registry = new ModuleRegistry(plugin)
                .register(module("first", calls, false))
                .register(module("broken", calls, true))
                .register(module("last", calls, false));
        // The exception from "broken" must not stop "last" from enabling, and "broken" stays out
        // of the enabled ids.
        registry.enableAll(plugin.getConfig());
        assertEquals(List.of("first", "last"), registry.getEnabledIds());
        registry.disableAll();
        // Enable is tried for all three in registration order; disable runs only for the two that
        // enabled, last first.
        assertEquals(List.of("enable first", "enable broken", "enable last", "disable last", "disable first"), calls);
    }

    private static EnchantPackModule module(String id, List<String> calls, boolean fails) {
        return new EnchantPackModule() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public void onEnable(EnchantPack plugin) {
                // The call is recorded before the throw, so "enable broken" is expected although
                // that module never enabled.
                calls.add("enable " + id);
                if (fails) {
                    throw new IllegalStateException("broken on purpose");
                }
            }

            @Override
            public void onDisable(EnchantPack plugin) {
                calls.add("disable " + id);
            }
        };
    }

    @Test
    void enchantPackCommand() throws Exception {
        start();
        run("ep modules");
        assertTrue(consoleMessages().containsAll(List.of("- enchantplus: ENABLED", "- customenchants: ENABLED")));
        run("enchantpack reload");
        assertTrue(last(server.getConsoleSender().getReceivedMessages()).startsWith("[EnchantPack] config.yml をリロードしました"));

        // Steve is not op: version and help answer him, while modules and reload give the
        // no-permission reply.
        runAs(steve, "ep version");
        assertEquals("EnchantPack v1.0.0", last(steve.getReceivedMessages()));
        runAs(steve, "ep");
        assertTrue(plain(steve.getReceivedMessages()).contains("===== EnchantPack Help ====="));
        runAs(steve, "ep modules");
        assertEquals("権限がありません。", last(steve.getReceivedMessages()));
        runAs(steve, "ep reload");
        assertEquals("権限がありません。", last(steve.getReceivedMessages()));
    }
}

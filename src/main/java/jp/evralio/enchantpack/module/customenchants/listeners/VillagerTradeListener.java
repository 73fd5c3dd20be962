/*
 * Appends the trade list from the villager trade manager to each villager as it spawns, keeping
 * the recipes it already has. It runs at MONITOR priority and skips cancelled spawns, so only
 * villagers whose spawn goes ahead are changed.
 */
package jp.evralio.enchantpack.module.customenchants.listeners;

import java.util.ArrayList;
import java.util.List;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;

import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.MerchantRecipe;

/**
 * 村人の取引を変更するリスナー。
 * Vanillaのレシピを維持したまま、カスタムレシピを追加する。
 */
public class VillagerTradeListener implements Listener {

    private final CustomEnchantsModule plugin;

    public VillagerTradeListener(CustomEnchantsModule plugin) {
        this.plugin = plugin;
    }

    /**
     * 村人が生成されたときに処理を行う
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // The feature is on unless villager_trades.enabled is set to false.
        if (!plugin.getConfig().getBoolean("villager_trades.enabled", true))
            return;

        if (event.getEntity() instanceof Villager villager) {
            List<MerchantRecipe> customTrades = plugin.getVillagerTradeManager().getTrades();
            if (customTrades.isEmpty())
                return;

            // 既存のレシピを維持しつつカスタムレシピを追加
            List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
            recipes.addAll(customTrades);

            // setRecipes replaces the whole list, so the copy holding the original recipes first
            // must be built before this call. Every villager receives the same custom trades.
            villager.setRecipes(recipes);
        }
    }
}

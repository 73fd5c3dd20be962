/*
 * Turns an anvil item tagged with a boolean persistent-data marker into a portable way to open the
 * module's custom anvil GUI. createPortableAnvil builds the tagged item, and the right-click
 * handler recognises it only by the key enchantplus:portable_anvil, so isPortableAnvil and
 * createPortableAnvil must keep using the same namespace and key. The handler reads the
 * portable-anvil.enabled, portable-anvil.require-permission and debug settings on each click
 * instead of caching them.
 */
package jp.evralio.enchantpack.module.enchantplus.listener;

import java.util.List;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * ポータブル金床リスナー
 */
public class PortableAnvilListener implements Listener {

    /**
     * Module reference used for config lookups and logging, and handed to each AnvilGUI this
     * listener opens.
     */
    private final EnchantPlusModule plugin;

    public PortableAnvilListener(EnchantPlusModule plugin) {
        this.plugin = plugin;
    }

    /**
     * プレイヤーがポータブル金床アイテムを右クリックした時に処理
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPortableAnvilUse(PlayerInteractEvent event) {
        // 機能が無効の場合は何もしない
        if (!plugin.getConfig().getBoolean("portable-anvil.enabled", true)) {
            // The handler does not set ignoreCancelled, so it also runs for interactions another
            // listener has already cancelled; if the key is missing from config, the feature
            // counts as enabled.
            return;
        }

        // 右クリックのみ処理
        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
            event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        // The item is whatever is in the hand this event fired for, so a portable anvil held in
        // the off hand is handled too; it is null when that hand is empty.
        ItemStack item = event.getItem();

        // アイテムがない場合は何もしない
        if (item == null || !item.hasItemMeta()) {
            return;
        }

        // ポータブル金床アイテムかチェック
        if (!isPortableAnvil(item)) {
            // Any anvil without the marker, including an ordinary one, falls through here and
            // keeps its vanilla behaviour.
            return;
        }

        // 権限チェック（必要な場合のみ）
        if (plugin.getConfig().getBoolean("portable-anvil.require-permission", true) &&
            !player.hasPermission("enchantplus.gui.use")) {
            // A missing require-permission key defaults to true, so the permission is needed
            // unless the config turns the check off.
            player.sendMessage(Component.text("権限がありません: enchantplus.gui.use")
                .color(NamedTextColor.RED));
            // Cancelling even when permission is denied keeps the marked anvil from being placed
            // or used as a normal anvil.
            event.setCancelled(true);
            return;
        }

        // イベントをキャンセルして、独自GUIを開く
        event.setCancelled(true);

        // The event has just been cancelled, so right-clicking a block opens the GUI instead of
        // placing the anvil block; a new AnvilGUI is built on each use.
        AnvilGUI gui = new AnvilGUI(player, plugin);
        gui.open();

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info(
                player.getName() + " opened custom anvil GUI using portable anvil item"
            );
        }
    }

    /**
     * アイテムがポータブル金床かチェック
     */
    private boolean isPortableAnvil(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // Only the presence of a BOOLEAN value under this key is checked; the stored true or false
        // itself is not read.
        NamespacedKey key = new NamespacedKey("enchantplus", "portable_anvil");
        return pdc.has(key, PersistentDataType.BOOLEAN);
    }

    /**
     * ポータブル金床アイテムを作成
     */
    public static ItemStack createPortableAnvil(EnchantPlusModule plugin) {
        ItemStack item = new ItemStack(Material.ANVIL);
        ItemMeta meta = item.getItemMeta();

        // If no meta can be obtained, a plain anvil without name, lore or marker is returned, and
        // isPortableAnvil will not recognise it.
        if (meta != null) {
            // アイテム名を設定
            meta.displayName(Component.text("ポータブル金床")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false));

            // 説明文を設定
            meta.lore(List.of(
                Component.empty(),
                Component.text("右クリックでカスタム金床GUIを開く")
                    .color(NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false),
                Component.empty(),
                Component.text("✨ いつでもどこでもエンチャント！")
                    .color(NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false)
            ));

            // PersistentDataに識別情報を追加
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey("enchantplus", "portable_anvil");
            // Writes the same key and type that isPortableAnvil tests for, which is what makes
            // this item open the GUI.
            pdc.set(key, PersistentDataType.BOOLEAN, true);

            // The edited meta has to be written back, because changes to the meta object are not
            // reflected in the item until setItemMeta is called.
            item.setItemMeta(meta);
        }

        return item;
    }
}

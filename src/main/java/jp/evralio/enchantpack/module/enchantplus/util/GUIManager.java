/*
 * Tracks the custom anvil GUI each player has open in a static map keyed by player UUID, so
 * listeners can look up a player's GUI; registering again for the same player replaces the earlier
 * entry.
 */
package jp.evralio.enchantpack.module.enchantplus.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.evralio.enchantpack.module.enchantplus.enchant.AnvilGUI;

import org.bukkit.entity.Player;

/**
 * 開いているカスタム金床GUIの管理 (プレイヤーごとに1つ)
 */
public final class GUIManager {

    private static final Map<UUID, AnvilGUI> openGUIs = new HashMap<>();

    private GUIManager() {
    }

    /**
     * GUIを登録する (同じプレイヤーの古い登録は置き換え)
     */
    public static void registerGUI(Player player, AnvilGUI gui) {
        openGUIs.put(player.getUniqueId(), gui);
    }

    /**
     * プレイヤーのGUIを取得する。未登録なら null。
     */
    public static AnvilGUI getGUI(Player player) {
        // Returns null once removeGUI has run, as the tests check after closing.
        return openGUIs.get(player.getUniqueId());
    }

    /**
     * プレイヤーのGUI登録を解除する
     */
    public static void removeGUI(Player player) {
        openGUIs.remove(player.getUniqueId());
    }
}

/*
 * Rewrites the anvil result when custom enchantments are involved, and offers static helpers that
 * other code can call to merge and write them. onPrepareAnvil reads the two input slots and picks
 * a path: a custom enchanted book with armor, or two armor pieces of the same material. Each path
 * reads level maps through the enchantment manager and combines them. It then calls
 * writeEnchantsToItem to store them as numbered id/level pairs in the item's persistent data, and
 * updateArmorLore to rebuild the lore section. Both must work on the same ItemMeta before
 * setItemMeta is called, or the changes never reach the item.
 */
package jp.evralio.enchantpack.module.customenchants.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evralio.enchantpack.module.customenchants.CustomEnchantsModule;
import jp.evralio.enchantpack.module.customenchants.enchantments.CustomEnchantment;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * 金床でのカスタムエンチャント操作処理
 */
public class AnvilListener implements Listener {

    /**
     * Module that supplies the enchantment manager used by every method here.
     */
    private final CustomEnchantsModule plugin;

    public AnvilListener(CustomEnchantsModule plugin) {
        this.plugin = plugin;
    }

    /**
     * 金床に置かれたアイテムに応じて結果を設定
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // Slot 0 is the left input and slot 1 the right. When either is empty no custom result is
        // set, so the result the anvil already holds stays.
        ItemStack first = event.getInventory().getItem(0);
        ItemStack second = event.getInventory().getItem(1);

        if (first == null || second == null) {
            return;
        }

        // 防具 + エンチャント本の組み合わせ
        if (isEnchantmentBook(second) && isArmor(first)) {
            // The armor is always the base item whichever slot it is in, so this branch and the
            // next give the same result for the same pair. A null result means nothing was
            // applied, and the existing result is left alone.
            ItemStack result = applyEnchantmentToArmor(first, second);
            if (result != null) {
                event.setResult(result);
            }
            return;
        }

        // エンチャント本 + 防具の組み合わせ
        if (isEnchantmentBook(first) && isArmor(second)) {
            ItemStack result = applyEnchantmentToArmor(second, first);
            if (result != null) {
                event.setResult(result);
            }
            return;
        }

        // 防具同士の統合
        if (isArmor(first) && isArmor(second) && first.getType() == second.getType()) {
            // 結果を事前に表示しておく
            ItemStack result = mergeArmorEnchantments(first, second);
            // Pairs of different armor materials, or non-armor pairs, fall through without
            // touching the result. The left item is cloned as the base, so swapping the slots
            // changes which item's other metadata survives.
            if (result != null) {
                event.setResult(result);
            }
        }
    }

    /**
     * エンチャント本かチェック
     */
    private boolean isEnchantmentBook(ItemStack item) {
        if (item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        // Only the id key at index 0 is checked. A book therefore counts as custom when its list
        // starts at slot 0, as writeEnchantsToItem writes it.
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // カスタムエンチャントが含まれているかチェック
        return pdc.has(plugin.getEnchantmentManager().getEnchantIdKey(0), PersistentDataType.STRING);
    }

    /**
     * 防具かチェック
     */
    private boolean isArmor(ItemStack item) {
        // Matches by material name suffix, so every helmet, chestplate, leggings and boots
        // material counts, while items such as shields do not.
        String typeName = item.getType().name();
        return typeName.endsWith("_HELMET") ||
                typeName.endsWith("_CHESTPLATE") ||
                typeName.endsWith("_LEGGINGS") ||
                typeName.endsWith("_BOOTS");
    }

    /**
     * 防具にエンチャント本のエンチャントを適用
     */
    private ItemStack applyEnchantmentToArmor(ItemStack armor, ItemStack book) {
        ItemStack result = armor.clone();
        ItemMeta resultMeta = result.getItemMeta();

        if (resultMeta == null) return null;

        // 本からエンチャントを取得
        Map<String, Integer> bookEnchants = plugin.getEnchantmentManager().getEnchantsFromItem(book);
        // A book with no readable custom enchantments yields null, leaving the anvil result
        // unchanged.
        if (bookEnchants.isEmpty()) return null;

        // 既存のエンチャントを取得
        Map<String, Integer> armorEnchants = plugin.getEnchantmentManager().getEnchantsFromItem(armor);

        // エンチャントを統合
        for (var entry : bookEnchants.entrySet()) {
            String enchantId = entry.getKey();
            int bookLevel = entry.getValue();

            // Book onto armor keeps the higher level unless both levels match. LV2 armor + LV2
            // book gives LV3, but LV1 armor + LV3 book also gives LV3. Merging two armor pieces
            // uses a stronger rule for differing levels.
            if (armorEnchants.containsKey(enchantId)) {
                int currentLevel = armorEnchants.get(enchantId);
                // 両方同じレベルならレベル+1
                if (currentLevel == bookLevel) {
                    armorEnchants.put(enchantId, currentLevel + 1);
                } else {
                    // レベルが異なる場合は高い方を適用
                    armorEnchants.put(enchantId, Math.max(currentLevel, bookLevel));
                }
            } else {
                armorEnchants.put(enchantId, bookLevel);
            }
        }

        // 結果アイテムに適用
        writeEnchantsToItem(resultMeta, armorEnchants);
        // Persistent data and lore are both written into resultMeta, which only takes effect on
        // the clone once setItemMeta runs.
        updateArmorLore(resultMeta, armorEnchants);
        result.setItemMeta(resultMeta);

        return result;
    }

    /**
     * 防具同士のエンチャントを統合
     * - 同じレベル: LV+1（例: LV1+LV1=LV2）
     * - 異なるレベル: 高い方+1（例: LV1+LV2=LV3）
     */
    private ItemStack mergeArmorEnchantments(ItemStack armor1, ItemStack armor2) {
        Map<String, Integer> enchants1 = plugin.getEnchantmentManager().getEnchantsFromItem(armor1);
        Map<String, Integer> enchants2 = plugin.getEnchantmentManager().getEnchantsFromItem(armor2);

        // Two armor pieces without custom enchantments give null, so the result computed before
        // this handler stays.
        if (enchants1.isEmpty() && enchants2.isEmpty()) {
            return null;
        }

        // 1つ目の防具をベースにする
        ItemStack result = armor1.clone();
        ItemMeta resultMeta = result.getItemMeta();

        if (resultMeta == null) return null;

        // マージ後のエンチャントマップを構築
        Map<String, Integer> mergedEnchants = new HashMap<>(enchants1);

        for (var entry : enchants2.entrySet()) {
            String enchantId = entry.getKey();
            int level2 = entry.getValue();

            // Shared ids follow the rule in the method header: LV2 + LV2 gives LV3, and LV1 + LV3
            // gives LV4. Ids only on the second item are copied at their level, and ids only on
            // the first keep theirs.
            if (mergedEnchants.containsKey(enchantId)) {
                int level1 = mergedEnchants.get(enchantId);
                int newLevel;
                if (level1 == level2) {
                    // 同じレベル: LV+1
                    newLevel = level1 + 1;
                } else {
                    // 異なるレベル: 高い方+1
                    newLevel = Math.max(level1, level2) + 1;
                }
                mergedEnchants.put(enchantId, newLevel);
            } else {
                mergedEnchants.put(enchantId, level2);
            }
        }

        writeEnchantsToItem(resultMeta, mergedEnchants);
        updateArmorLore(resultMeta, mergedEnchants);
        result.setItemMeta(resultMeta);

        return result;
    }

    /**
     * エンチャントをアイテムに書き込み
     */
    private void writeEnchantsToItem(ItemMeta meta, Map<String, Integer> enchants) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // 既存のエンチャントデータを削除
        for (int i = 0; i < 10; i++) {
            // Slots 0 to 9 are cleared first so that pairs from a longer earlier list do not
            // linger after a shorter one is written. Writing then restarts at index 0 in the map's
            // iteration order, which for a HashMap is unspecified.
            pdc.remove(plugin.getEnchantmentManager().getEnchantIdKey(i));
            pdc.remove(plugin.getEnchantmentManager().getEnchantLevelKey(i));
        }

        // 新しいエンチャントを書き込み
        int index = 0;
        for (var entry : enchants.entrySet()) {
            pdc.set(plugin.getEnchantmentManager().getEnchantIdKey(index), PersistentDataType.STRING, entry.getKey());
            pdc.set(plugin.getEnchantmentManager().getEnchantLevelKey(index), PersistentDataType.INTEGER,
                    entry.getValue());
            index++;
        }
    }

    /**
     * 防具のLoreを更新
     */
    private void updateArmorLore(ItemMeta meta, Map<String, Integer> enchants) {
        // Lore is rebuilt into a new list. Earlier lines are kept, any old custom section is
        // stripped, and a fresh section is appended at the end, so repeated anvil passes do not
        // stack sections.
        List<Component> lore = new ArrayList<>();

        // 既存のLoreを保持（カスタムエンチャント部分以外）
        if (meta.hasLore()) {
            List<Component> existingLore = meta.lore();
            if (existingLore != null) {
                lore.addAll(existingLore);
                removeCustomEnchantSection(lore);
            }
        }

        // カスタムエンチャントを追加
        if (!enchants.isEmpty()) {
            lore.add(Component.empty());
            lore.add(Component.text("カスタムエンチャント:").color(NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));

            for (var entry : enchants.entrySet()) {
                // Ids the manager cannot resolve are still stored in persistent data but get no
                // lore line.
                CustomEnchantment enchant = plugin.getEnchantmentManager().getEnchantment(entry.getKey());
                if (enchant != null) {
                    lore.add(Component.text("  " + enchant.getFullDisplayName(entry.getValue()))
                            .color(NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false));
                }
            }
        }

        // An empty map still writes the lore, which then holds only the kept lines.
        meta.lore(lore);
    }

    /**
     * Loreからカスタムエンチャント部分（前の空行、見出し、エンチャント行）を削除
     */
    private static void removeCustomEnchantSection(List<Component> lore) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        for (int i = 0; i < lore.size(); i++) {
            // Comparison is on plain text, so colors and decorations on a line do not affect the
            // match. The enchantment lines are the indented lines right after the heading.
            if (plain.serialize(lore.get(i)).contains("カスタムエンチャント:")) {
                // Example: for the lines foo, (empty), heading, "  A I", "  B II", bar, the
                // heading is at index 2, start becomes 1 and end becomes 5, leaving foo and bar.
                // Any line right after the heading that starts with two spaces is removed, even
                // one not written here.
                int start = i > 0 && plain.serialize(lore.get(i - 1)).isEmpty() ? i - 1 : i;
                int end = i + 1;
                while (end < lore.size() && plain.serialize(lore.get(end)).startsWith("  ")) {
                    end++;
                }
                lore.subList(start, end).clear();
                // After the clear the list has shifted left, so setting i to start - 1 makes the
                // loop resume at start after i++, and a second section is also found.
                i = start - 1;
            }
        }
    }

    /**
     * 2つのアイテムのカスタムエンチャントをマージ
     */
    public static Map<String, Integer> mergeCustomEnchants(ItemStack item1,
                                                           ItemStack item2,
                                                           CustomEnchantsModule plugin) {
        // Uses the same rule as mergeArmorEnchantments but returns only the map and leaves both
        // items unchanged. When neither item has custom enchantments it returns an empty map
        // rather than null.
        Map<String, Integer> enchants1 = plugin.getEnchantmentManager().getEnchantsFromItem(item1);
        Map<String, Integer> enchants2 = plugin.getEnchantmentManager().getEnchantsFromItem(item2);

        // 同じレベル→LV+1、異なるレベル→高い方+1
        Map<String, Integer> merged = new HashMap<>(enchants1);
        for (var entry : enchants2.entrySet()) {
            String enchantId = entry.getKey();
            int level2 = entry.getValue();

            if (merged.containsKey(enchantId)) {
                int level1 = merged.get(enchantId);
                int newLevel;
                if (level1 == level2) {
                    // 同じレベル: LV+1
                    newLevel = level1 + 1;
                } else {
                    // 異なるレベル: 高い方+1
                    newLevel = Math.max(level1, level2) + 1;
                }
                merged.put(enchantId, newLevel);
            } else {
                merged.put(enchantId, level2);
            }
        }
        return merged;
    }

    /**
     * カスタムエンチャントを適用
     */
    public static void applyCustomEnchantsToItem(ItemStack result,
                                                 Map<String, Integer> enchants,
                                                 CustomEnchantsModule plugin) {
        // Does nothing for an empty map, so this method cannot clear every custom enchantment from
        // an item. Otherwise it does the same slot reset and lore rebuild as writeEnchantsToItem
        // and updateArmorLore, and also calls setItemMeta itself.
        if (result == null || enchants.isEmpty())
            return;

        ItemMeta meta = result.getItemMeta();
        if (meta == null)
            return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // 既存のエンチャントデータを削除
        for (int i = 0; i < 10; i++) {
            pdc.remove(plugin.getEnchantmentManager().getEnchantIdKey(i));
            pdc.remove(plugin.getEnchantmentManager().getEnchantLevelKey(i));
        }

        // 新しいエンチャントを書き込み
        int index = 0;
        for (var entry : enchants.entrySet()) {
            pdc.set(plugin.getEnchantmentManager().getEnchantIdKey(index), PersistentDataType.STRING, entry.getKey());
            pdc.set(plugin.getEnchantmentManager().getEnchantLevelKey(index), PersistentDataType.INTEGER,
                    entry.getValue());
            index++;
        }

        // Loreを更新
        List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();

        // 既存のカスタムエンチャント部分を削除
        removeCustomEnchantSection(lore);

        // カスタムエンチャントを追加
        if (!enchants.isEmpty()) {
            lore.add(Component.empty());
            lore.add(Component.text("カスタムエンチャント:").color(NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));

            for (var entry : enchants.entrySet()) {
                CustomEnchantment enchant = plugin.getEnchantmentManager().getEnchantment(entry.getKey());
                if (enchant != null) {
                    lore.add(Component.text("  " + enchant.getFullDisplayName(entry.getValue()))
                            .color(NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.ITALIC, false));
                }
            }
        }

        meta.lore(lore);
        // getItemMeta hands back a separate meta object, so without this call none of the writes
        // above reach the item.
        result.setItemMeta(meta);
    }
}

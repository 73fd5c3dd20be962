/*
 * Runs a nine-slot chest menu that works as a manual anvil. The player puts items in slots 0 and
 * 1, slot 2 previews the combined item, slot 3 shows the level cost, and slots 4 to 8 only hold
 * guide items. updateResult is the core step: it reads both inputs and treats placeholder panes as
 * empty. It then picks a base item, merges vanilla enchants into a local map and custom enchants
 * into the shared customEnchants field, writes both onto the preview, and rolls a cost that it
 * keeps in shownCost. applyResult charges that stored cost, takes one of each input, gives the
 * player a copy of the preview and calls updateResult again, so it depends on updateResult having
 * run after the last change to the inputs. The class is also the inventory's holder, so code that
 * has the inventory can get this instance back through getHolder.
 */
package jp.evralio.enchantpack.module.enchantplus.enchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.evralio.enchantpack.module.enchantplus.EnchantPlusModule;
import jp.evralio.enchantpack.module.enchantplus.util.ConfigManager;
import jp.evralio.enchantpack.module.enchantplus.util.GUIManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * カスタム金床GUI
 * プレイヤーがアイテムを置いて手動で合成する
 */
public class AnvilGUI implements InventoryHolder {

    /**
     * The player the menu belongs to: levels are read from and taken from this player, and
     * finished or returned items go into their inventory, with overflow dropped at their feet.
     */
    private final Player player;
    private final Inventory inventory;
    /**
     * Module object that supplies the config read for the debug flag, the logger, and the
     * enchantment manager that reads custom enchants from items and resolves their ids.
     */
    private final EnchantPlusModule plugin;
    /**
     * Source of the 1 to 3 multiplier in calculateCost, so the cost shown can change each time
     * updateResult runs, even when the inputs are the same.
     */
    private final Random random = new Random();

    // 結果計算用（updateResultで設定）
    private final Map<String, Integer> customEnchants = new HashMap<>();
    // 表示中のコスト（updateResultで設定、applyResultで消費）
    private int shownCost;

    /**
     * Builds the inventory with this object as holder, registers it with GUIManager and fills all
     * nine slots; nothing is shown until open is called.
     */
    public AnvilGUI(Player player, EnchantPlusModule plugin) {
        this.player = player;
        this.plugin = plugin;

        // The configured title is parsed as text with section-sign color codes, so color codes in
        // the config take effect, and italic is switched off on the whole title.
        Component title = LegacyComponentSerializer.legacySection()
                .deserialize(ConfigManager.guiTitle)
                .decoration(TextDecoration.ITALIC, false);
        // Nine slots make a single chest row, and passing this as holder ties the inventory back
        // to this object.
        this.inventory = Bukkit.createInventory(this, 9, title);

        // GUIを登録
        GUIManager.registerGUI(player, this);

        // setupSlots fills every slot, so slots 0 and 1 start as placeholder panes rather than
        // empty. updateExpDisplay then replaces the level item that setupSlots just put in slot 3
        // with one that also shows the player's current level.
        setupSlots();
        updateExpDisplay(0);  // 初期状態では必要レベル0
    }

    public EnchantPlusModule getPlugin() {
        return plugin;
    }

    /**
     * スロットを設定（わかりやすいプレースホルダー付き）
     */
    private void setupSlots() {
        // 0番: 左スロット（装備・ツール）- 手動配置
        ItemStack armorPlaceholder = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        // isPlaceholder recognises slots 0 to 2 by these three glass materials and their names. If
        // a material changes here, isPlaceholder must change with it.
        ItemMeta armorMeta = armorPlaceholder.getItemMeta();
        // getItemMeta can return null for some materials, so every block in this method only
        // styles its item when meta exists.
        if (armorMeta != null) {
            armorMeta.displayName(Component.text("◀ 装備・ツールを置く")
                    .color(NamedTextColor.AQUA)
                    .decoration(TextDecoration.ITALIC, false));
            armorMeta.lore(List.of(
                    Component.empty(),
                    Component.text("ここに強化したいアイテムを置いてください")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("対応アイテム:")
                            .color(NamedTextColor.YELLOW)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("・ヘルメット、チェスト、レギンス、ブーツ")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("・剣、ツルハシ、斧、シャベル")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("・エンチャント本（合成用）")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        armorPlaceholder.setItemMeta(armorMeta);
        inventory.setItem(0, armorPlaceholder);

        // 1番: 本スロット（エンチャント本）- 手動配置
        ItemStack bookPlaceholder = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta bookMeta = bookPlaceholder.getItemMeta();
        if (bookMeta != null) {
            bookMeta.displayName(Component.text("◀ エンチャント本を置く")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false));
            bookMeta.lore(List.of(
                    Component.empty(),
                    Component.text("ここにエンチャント本を置いてください")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("入手方法:")
                            .color(NamedTextColor.YELLOW)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("・村人商人から購入")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("・/enchant give コマンド")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("本同士を合成してレベルアップ可能！")
                            .color(NamedTextColor.LIGHT_PURPLE)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        bookPlaceholder.setItemMeta(bookMeta);
        inventory.setItem(1, bookPlaceholder);

        // 2番: 結果スロット（クリックで確定）
        ItemStack resultPlaceholder = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta resultMeta = resultPlaceholder.getItemMeta();
        if (resultMeta != null) {
            resultMeta.displayName(Component.text("▶ 結果がここに表示")
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
            resultMeta.lore(List.of(
                    Component.empty(),
                    Component.text("両方のスロットにアイテムを置くと")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("合成結果がここに表示されます")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("クリックで合成を確定！")
                            .color(NamedTextColor.YELLOW)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        resultPlaceholder.setItemMeta(resultMeta);
        inventory.setItem(2, resultPlaceholder);

        // 3番: 必要経験値レベル表示
        ItemStack levelItem = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta levelMeta = levelItem.getItemMeta();
        // This first version always reads 0 and has only a fixed hint line; the constructor
        // replaces it at once through updateExpDisplay.
        if (levelMeta != null) {
            levelMeta.displayName(Component.text("必要レベル: ")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false)
                    .append(Component.text("0").color(NamedTextColor.YELLOW)));
            levelMeta.lore(List.of(
                    Component.empty(),
                    Component.text("合成に必要な経験値レベル")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        levelItem.setItemMeta(levelMeta);
        inventory.setItem(3, levelItem);

        // 4番: 使い方ガイド1（装備・ツール）
        ItemStack armorGuide = new ItemStack(Material.DIAMOND_CHESTPLATE);
        // Slots 4 to 8 hold fixed guide items that no method here reads or replaces; after setup,
        // only slots 0 to 3 ever change.
        ItemMeta armorGuideMeta = armorGuide.getItemMeta();
        if (armorGuideMeta != null) {
            armorGuideMeta.displayName(Component.text("① 装備・ツール")
                    .color(NamedTextColor.AQUA)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
            armorGuideMeta.lore(List.of(
                    Component.empty(),
                    Component.text("強化したいアイテムを")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("左端のスロットに置く")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        armorGuide.setItemMeta(armorGuideMeta);
        inventory.setItem(4, armorGuide);

        // 5番: 矢印
        ItemStack arrow1 = new ItemStack(Material.ARROW);
        ItemMeta arrow1Meta = arrow1.getItemMeta();
        if (arrow1Meta != null) {
            arrow1Meta.displayName(Component.text("→")
                    .color(NamedTextColor.WHITE)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
        }
        arrow1.setItemMeta(arrow1Meta);
        inventory.setItem(5, arrow1);

        // 6番: 使い方ガイド2（エンチャント本）
        ItemStack bookGuide = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta bookGuideMeta = bookGuide.getItemMeta();
        if (bookGuideMeta != null) {
            bookGuideMeta.displayName(Component.text("② エンチャント本")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
            bookGuideMeta.lore(List.of(
                    Component.empty(),
                    Component.text("エンチャント本を")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("真ん中のスロットに置く")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        bookGuide.setItemMeta(bookGuideMeta);
        inventory.setItem(6, bookGuide);

        // 7番: 矢印
        ItemStack arrow2 = new ItemStack(Material.ARROW);
        ItemMeta arrow2Meta = arrow2.getItemMeta();
        if (arrow2Meta != null) {
            arrow2Meta.displayName(Component.text("→")
                    .color(NamedTextColor.WHITE)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
        }
        arrow2.setItemMeta(arrow2Meta);
        inventory.setItem(7, arrow2);

        // 8番: 使い方ガイド3（結果取得）
        ItemStack resultGuide = new ItemStack(Material.NETHER_STAR);
        ItemMeta resultGuideMeta = resultGuide.getItemMeta();
        if (resultGuideMeta != null) {
            resultGuideMeta.displayName(Component.text("③ 結果を取得")
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false)
                    .decoration(TextDecoration.BOLD, true));
            resultGuideMeta.lore(List.of(
                    Component.empty(),
                    Component.text("結果アイテムをクリックして")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("合成を確定する")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        resultGuide.setItemMeta(resultGuideMeta);
        inventory.setItem(8, resultGuide);
    }

    /**
     * GUIを開く
     */
    public void open() {
        // Shows the inventory built in the constructor; calling it again reopens the same
        // inventory with its current contents.
        player.openInventory(inventory);
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        // Required by InventoryHolder; returns the one inventory created in the constructor.
        return inventory;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * コストを計算する
     * 入力スロットのエンチャントレベル合計にランダム倍率を掛ける
     */
    public int calculateCost() {
        // Unlike updateResult, this does not turn placeholders into null; a placeholder pane has
        // no vanilla enchants, so the vanilla part of its sum is 0.
        ItemStack left = inventory.getItem(0);
        ItemStack right = inventory.getItem(1);

        // Both slots empty costs 0; every other case costs at least 1 because of the max at the
        // end.
        if (left == null && right == null) {
            return 0;
        }

        // エンチャント数に基づいてコスト計算
        int baseCost = 0;

        if (left != null) {
            // Each present input adds its own level sum, and the two sums are added together
            // before the multiplier is applied.
            baseCost += getItemEnchantmentCost(left);
        }

        if (right != null) {
            baseCost += getItemEnchantmentCost(right);
        }

        // ランダム要素 (1-3)
        int multiplier = 1 + random.nextInt(3);

        // Example: a sword with Sharpness 3 and a book storing Unbreaking 2 give a base of 5, so
        // the cost is 5, 10 or 15. With no enchants at all, the base is 0 and max raises the cost
        // to 1.
        return Math.max(1, baseCost * multiplier);
    }

    /**
     * アイテムのエンチャントコストを計算
     */
    private int getItemEnchantmentCost(ItemStack item) {
        if (item == null) {
            return 0;
        }

        int cost = 0;
        // Cost is the plain sum of levels over every kind of enchant, so two level 1 enchants cost
        // the same as one level 2 enchant.
        ItemMeta meta = item.getItemMeta();

        // バニラエンチャント
        if (meta != null) {
            Map<Enchantment, Integer> enchants = meta.getEnchants();
            for (int lvl : enchants.values()) {
                cost += lvl;
            }

            // ストレージエンチャント
            if (item.getType() == Material.ENCHANTED_BOOK && meta instanceof EnchantmentStorageMeta em) {
                for (int lvl : em.getStoredEnchants().values()) {
                    cost += lvl;
                }
            }
        }

        // カスタムエンチャント
        Map<String, Integer> customEnchants = plugin.getEnchantmentManager().getEnchantsFromItem(item);
        for (int lvl : customEnchants.values()) {
            cost += lvl;
        }

        return cost;
    }

    /**
     * 入力からプレビューアイテムを計算して表示
     */
    public void updateResult() {
        // Inputs are read fresh on every call, so this must run after each change to slots 0 or 1
        // for the preview and shownCost to match them.
        ItemStack left = inventory.getItem(0);
        ItemStack right = inventory.getItem(1);

        // プレースホルダーをnullに変換（入力が空と同じ扱い）
        if (left != null && isPlaceholder(left)) {
            left = null;
        }
        if (right != null && isPlaceholder(right)) {
            right = null;
        }

        // With nothing placed, the preview goes back to the black pane, the cost shows 0 and the
        // shared custom map is emptied, so custom enchants from an earlier preview cannot carry
        // into a later one.
        if (left == null && right == null) {
            // 結果をプレースホルダーに戻す
            resetResultPlaceholder();
            updateExpDisplay(0);
            customEnchants.clear();
            return;
        }

        // デバッグ
        if (plugin.getConfig().getBoolean("debug", false)) {
            // Debug output depends on the boolean debug config key, which defaults to false, and
            // only writes to the log.
            plugin.getPlugin().getLogger().info("=== updateResult ===");
            plugin.getPlugin().getLogger().info("Left: " + (left != null ? left.getType() : "null"));
            plugin.getPlugin().getLogger().info("Right: " + (right != null ? right.getType() : "null"));
        }

        // 結果アイテムを生成
        ItemStack result;

        // With one input, the result is a copy of one item of that input. Its enchants still go
        // through the merge below, which leaves a single item's levels unchanged.
        if (left == null) {
            // 本だけ → 本が結果
            result = right.clone();
        } else if (right == null) {
            // アイテムだけ → アイテムが結果
            result = left.clone();
        } else {
            // 両方ある
            boolean leftIsBook = left.getType() == Material.ENCHANTED_BOOK;
            // An item counts as a book only by the ENCHANTED_BOOK material; a plain book is
            // neither book nor armor here and falls through to the last branch.
            boolean rightIsBook = right.getType() == Material.ENCHANTED_BOOK;
            boolean leftIsArmor = isArmor(left);
            boolean rightIsArmor = isArmor(right);

            // The branches are tested in order, so book plus book is handled before any armor
            // test. Helmet plus book keeps a copy of the helmet with its name and other meta,
            // while book plus book starts from a new book with no meta.
            if (leftIsBook && rightIsBook) {
                // 本 + 本 → 本
                result = new ItemStack(Material.ENCHANTED_BOOK);
            } else if (leftIsBook && rightIsArmor) {
                // 本 + 装備 → 装備
                result = right.clone();
            } else if (leftIsArmor && rightIsBook) {
                // 装備 + 本 → 装備
                result = left.clone();
            } else if (leftIsArmor && rightIsArmor) {
                // 装備 + 装備 → 同じ種類のみ
                if (left.getType() != right.getType()) {
                    // Mismatched armor types, for example helmet plus boots, empty the result slot
                    // instead of restoring the black pane, show cost 0 and clear the custom map.
                    // applyResult returns early on an empty slot, so the older shownCost is not
                    // charged.
                    inventory.setItem(2, null);
                    updateExpDisplay(0);
                    customEnchants.clear();
                    return;
                }
                // Same-type armor uses the left piece as the base, so the right piece's name and
                // other meta are not kept; only its enchants carry over through the merge.
                result = left.clone();
            } else {
                // Any other pair takes the left item as the base, or the right one when the left
                // is a book. This includes swords and tools, which isArmor does not match.
                result = leftIsBook ? right.clone() : left.clone();
            }
        }
        // 結果は常に1個（入力は1個ずつ消費される）
        result.setAmount(1);

        // エンチャントをマージ
        Map<Enchantment, Integer> merged = new HashMap<>();
        // mergeEnchants fills this field through mergeCustomEnchants, so without this clear,
        // levels from the previous preview would be merged with the current inputs.
        customEnchants.clear();  // カスタムエンチャントもクリアしてから収集

        // Left is merged before right. The rule gives the same result in either order: equal
        // levels become that level plus one, and different levels keep the higher one, so
        // Sharpness 3 and 3 give 4, and Sharpness 3 and 5 give 5. A null input adds nothing.
        mergeEnchants(left, merged);
        mergeEnchants(right, merged);

        // 結果にエンチャントを適用
        ItemMeta meta = result.getItemMeta();
        // The meta is a copy, so the enchants only reach the result through setItemMeta below. A
        // book result receives them as stored enchants rather than applied ones.
        if (meta != null) {
            for (Map.Entry<Enchantment, Integer> entry : merged.entrySet()) {
                // The true flag ignores the level limit, so merged levels above the normal maximum
                // are kept. This also overwrites the level of the same enchant already on the
                // cloned base. A book keeps them as stored enchants.
                if (meta instanceof EnchantmentStorageMeta em) {
                    em.addStoredEnchant(entry.getKey(), entry.getValue(), true);
                } else {
                    meta.addEnchant(entry.getKey(), entry.getValue(), true);
                }
            }
        }
        result.setItemMeta(meta);

        // カスタムエンチャントを結果に適用
        applyCustomEnchantsToResult(result);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info("Custom enchants merged: " + customEnchants.size());
            for (Map.Entry<String, Integer> entry : customEnchants.entrySet()) {
                plugin.getPlugin().getLogger().info("  - " + entry.getKey() + ": " + entry.getValue());
            }
        }

        // コストを計算
        int cost = calculateCost();
        // The rolled cost is saved so that applyResult charges exactly what slot 3 shows; calling
        // calculateCost again would roll a new multiplier.
        shownCost = cost;

        // スロット2に表示（経験値不足の場合は赤いガラス板を表示）
        if (player.getLevel() < cost && !player.hasPermission("enchantplus.gui.unlimited")) {
            // applyResult refuses this red pane by its material. Holders of the unlimited
            // permission pay nothing, so they always see the result.
            ItemStack barrier = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            ItemMeta bMeta = barrier.getItemMeta();
            if (bMeta != null) {
                bMeta.displayName(Component.text("レベル不足！")
                        .color(NamedTextColor.RED)
                        .decoration(TextDecoration.ITALIC, false));
            }
            barrier.setItemMeta(bMeta);
            // In this branch the built result is thrown away; only the red pane goes into slot 2,
            // and it has a name but no lore.
            inventory.setItem(2, barrier);
        } else {
            // applyResult gives out a copy of whatever is in slot 2, so this preview is the
            // finished item itself, custom data and lore included.
            inventory.setItem(2, result);
        }

        // コストを表示
        updateExpDisplay(cost);
    }

    /**
     * エンチャントをマージ
     */
    private void mergeEnchants(ItemStack item, Map<Enchantment, Integer> merged) {
        // Null inputs, which updateResult uses for empty or placeholder slots, are skipped
        // entirely, including their custom enchants.
        if (item == null) return;

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            Map<Enchantment, Integer> enchants = meta.getEnchants();
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                // merge puts an enchant seen for the first time in unchanged and combines a repeat
                // with the existing level. There is no upper cap, so 5 and 5 give 6, which the
                // true flag in updateResult then lets past the normal maximum.
                merged.merge(entry.getKey(), entry.getValue(), (oldL, newL) ->
                        oldL.equals(newL) ? oldL + 1 : Math.max(oldL, newL));
            }

            // For books, the stored enchants go into the same map, so a book storing Sharpness 2
            // and a sword with Sharpness 2 combine into Sharpness 3.
            if (item.getType() == Material.ENCHANTED_BOOK && meta instanceof EnchantmentStorageMeta em) {
                Map<Enchantment, Integer> stored = em.getStoredEnchants();
                for (Map.Entry<Enchantment, Integer> entry : stored.entrySet()) {
                    merged.merge(entry.getKey(), entry.getValue(), (oldL, newL) ->
                            oldL.equals(newL) ? oldL + 1 : Math.max(oldL, newL));
                }
            }
        }

        // カスタムエンチャントもマージ
        mergeCustomEnchants(item);
    }

    /**
     * カスタムエンチャントをマージ
     */
    private void mergeCustomEnchants(ItemStack item) {
        if (item == null) return;

        // Custom enchants arrive from the enchantment manager as a map from id to level. They are
        // folded into the customEnchants field rather than into a parameter, so the two calls made
        // by updateResult add to the same map.
        Map<String, Integer> itemEnchants = plugin.getEnchantmentManager().getEnchantsFromItem(item);

        // デバッグ: エンチャント読み取り確認
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info("Merging custom enchants from " + item.getType() + ": " + itemEnchants.size() + " enchants");
            for (Map.Entry<String, Integer> entry : itemEnchants.entrySet()) {
                plugin.getPlugin().getLogger().info("  Found: " + entry.getKey() + " level " + entry.getValue());
            }
        }

        for (Map.Entry<String, Integer> entry : itemEnchants.entrySet()) {
            String enchantId = entry.getKey();
            int level = entry.getValue();

            // For example, two inputs at level 2 give 3, while levels 1 and 4 give 4; as with
            // vanilla enchants, no cap is applied.
            if (customEnchants.containsKey(enchantId)) {
                int oldLevel = customEnchants.get(enchantId);
                // 同レベルなら+1、違うなら高い方
                if (oldLevel == level) {
                    customEnchants.put(enchantId, oldLevel + 1);
                    if (plugin.getConfig().getBoolean("debug", false)) {
                        plugin.getPlugin().getLogger().info("  Merged: " + enchantId + " " + oldLevel + " + " + level + " = " + (oldLevel + 1));
                    }
                } else {
                    customEnchants.put(enchantId, Math.max(oldLevel, level));
                    if (plugin.getConfig().getBoolean("debug", false)) {
                        plugin.getPlugin().getLogger().info("  Merged: " + enchantId + " max(" + oldLevel + ", " + level + ") = " + Math.max(oldLevel, level));
                    }
                }
            } else {
                // An id seen for the first time keeps its level unchanged, which is how a single
                // input passes through without any change.
                customEnchants.put(enchantId, level);
                if (plugin.getConfig().getBoolean("debug", false)) {
                    plugin.getPlugin().getLogger().info("  Added: " + enchantId + " level " + level);
                }
            }
        }
    }

    /**
     * カスタムエンチャントを結果アイテムに適用
     */
    private void applyCustomEnchantsToResult(ItemStack result) {
        // Returning here leaves the result's persistent data and lore exactly as the base item had
        // them.
        if (customEnchants.isEmpty()) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info("No custom enchants to apply");
            }
            return;
        }

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info("Applying " + customEnchants.size() + " custom enchants to result: " + result.getType());
        }

        ItemMeta meta = result.getItemMeta();
        // Without meta there is nowhere to store the data, so the result goes out with no custom
        // enchants written.
        if (meta == null) {
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().warning("Result item meta is null!");
            }
            return;
        }

        // Custom enchants live in the item's persistent data as numbered pairs under the
        // enchantplus namespace: enchant_id_N holds the id string and enchant_level_N holds the
        // level.
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // 既存のカスタムエンチャントキーをクリア
        for (int i = 0; i < 10; i++) {
            pdc.remove(new NamespacedKey("enchantplus", "enchant_id_" + i));
            pdc.remove(new NamespacedKey("enchantplus", "enchant_level_" + i));
        }

        // 新しいカスタムエンチャントを設定
        int index = 0;
        // Indexes run from 0 without gaps, in the map's iteration order, which for a HashMap does
        // not follow the order in which the enchants were found.
        for (Map.Entry<String, Integer> entry : customEnchants.entrySet()) {
            pdc.set(new NamespacedKey("enchantplus", "enchant_id_" + index),
                    PersistentDataType.STRING, entry.getKey());
            pdc.set(new NamespacedKey("enchantplus", "enchant_level_" + index),
                    PersistentDataType.INTEGER, entry.getValue());

            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getPlugin().getLogger().info("  Written to PDC: " + entry.getKey() + " level " + entry.getValue());
            }
            index++;
        }

        // Loreにエンチャントを追加
        updateCustomEnchantLore(meta, result.getType());

        // Both the persistent data and the lore were changed on the same meta copy, so this one
        // setItemMeta writes them to the item together.
        result.setItemMeta(meta);

        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getPlugin().getLogger().info("Custom enchants applied successfully");
        }
    }

    /**
     * カスタムエンチャントのLoreを更新
     */
    private void updateCustomEnchantLore(ItemMeta meta, Material itemType) {
        // The lore is rebuilt rather than added to, so previewing the same item again does not
        // stack custom lines.
        List<Component> lore = new ArrayList<>();

        // 既存のLoreからカスタムエンチャント部分を除去（簡易的な方法）
        if (meta.hasLore()) {
            // Each existing line is turned into plain text. It is dropped if it contains the
            // header or book hint this method writes, or if, after trimming, it begins with any
            // listed word. Every other line, blank ones included, is kept in its order.
            List<Component> existingLore = meta.lore();
            if (existingLore != null) {
                for (Component line : existingLore) {
                    String plainText = PlainTextComponentSerializer.plainText().serialize(line);
                    // カスタムエンチャント関連のLoreはフィルタ
                    if (!plainText.contains("カスタムエンチャント")
                            && !plainText.contains("金床で防具に適用可能")
                            && !plainText.trim().startsWith("段差")
                            && !plainText.trim().startsWith("移動速度")
                            && !plainText.trim().startsWith("ノックバック")
                            && !plainText.trim().startsWith("ジャンプ")
                            && !plainText.trim().startsWith("ブロック")
                            && !plainText.trim().startsWith("経験値")
                            && !plainText.trim().startsWith("採掘速度")
                            && !plainText.trim().startsWith("幸運の")
                            && !plainText.trim().startsWith("アイテム修理")
                            && !plainText.trim().startsWith("炎耐性")
                            && !plainText.trim().startsWith("再生能力")
                            && !plainText.trim().startsWith("吸収シールド")
                            && !plainText.trim().startsWith("防御力")
                            && !plainText.trim().startsWith("棘の鎧")
                            && !plainText.trim().startsWith("水中呼吸")
                            && !plainText.trim().startsWith("暗視能力")
                            && !plainText.trim().startsWith("透明化")
                            && !plainText.trim().startsWith("満腹度")
                            && !plainText.trim().startsWith("落下ダメージ")) {
                        lore.add(line);
                    }
                }
            }
        }

        // カスタムエンチャントのLoreを追加
        if (!customEnchants.isEmpty()) {
            // A blank line separates the kept lore from the custom block only when some lore
            // remains.
            if (!lore.isEmpty()) {
                lore.add(Component.empty());
            }
            lore.add(Component.text("カスタムエンチャント")
                    .color(NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));

            String displayNameText = "";
            for (Map.Entry<String, Integer> entry : customEnchants.entrySet()) {
                // Ids the manager cannot resolve get no lore line, although
                // applyCustomEnchantsToResult has already written them to persistent data.
                CustomEnchantment enchant = plugin.getEnchantmentManager().getEnchantment(entry.getKey());
                if (enchant != null) {
                    String fullName = enchant.getFullDisplayName(entry.getValue());
                    lore.add(Component.text("  " + fullName)
                            .color(NamedTextColor.LIGHT_PURPLE)
                            .decoration(TextDecoration.ITALIC, false));
                    // The first resolved name in map order becomes the book's display name below;
                    // any later names only appear in the lore.
                    if (displayNameText.isEmpty()) {
                        displayNameText = fullName;
                    }
                }
            }

            // 本の場合は金床ヒントと表示名変更
            if (itemType == Material.ENCHANTED_BOOK) {
                // Only enchanted books get the hint and the rename; every other item keeps its own
                // name.
                lore.add(Component.empty());
                lore.add(Component.text("金床で防具に適用可能")
                        .color(NamedTextColor.YELLOW)
                        .decoration(TextDecoration.ITALIC, false));

                // If no id resolved, the book keeps the name it already had.
                if (!displayNameText.isEmpty()) {
                    meta.displayName(Component.text(displayNameText)
                            .color(NamedTextColor.AQUA)
                            .decoration(TextDecoration.ITALIC, false));
                }
            }
        }

        // Setting the lore here would also strip the filtered lines when customEnchants is empty,
        // but the only caller skips this method in that case.
        meta.lore(lore);
    }

    /**
     * 結果スロットをクリックした時の処理（合成確定）
     */
    public void applyResult() {
        // Nothing happens for an empty slot, for any placeholder pane, or for the red pane shown
        // when levels fall short.
        ItemStack result = inventory.getItem(2);
        if (result == null || isPlaceholder(result) || result.getType() == Material.RED_STAINED_GLASS_PANE) {
            return;
        }

        // The cost charged is the one updateResult rolled and showed in slot 3.
        int cost = shownCost;

        // 無限金床権限チェック
        if (player.hasPermission("enchantplus.gui.unlimited")) {
            // Holders of the unlimited permission are charged nothing but still get the full
            // result.
            cost = 0;
        }

        // コスト不足チェック（レベル不足）
        if (player.getLevel() < cost) {
            // The player's level can change between preview and click, so it is checked again
            // here; on a shortfall the display is refreshed and no items move.
            updateExpDisplay(cost);  // 不足を赤で表示
            return;
        }

        // レベルを消費
        player.setLevel(player.getLevel() - cost);

        // スロット0と1から1つずつ消費
        for (int i = 0; i <= 1; i++) {
            // One of each real input is taken, whatever the stack size. For example, three books
            // in slot 1 leave two, which the updateResult call below previews again.
            ItemStack item = inventory.getItem(i);
            if (item != null && !isPlaceholder(item) && item.getAmount() > 0) {
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) {
                    // A slot that reaches zero is emptied so that resetInputPlaceholders can spot
                    // it and put the pane back.
                    inventory.setItem(i, null);
                }
            }
        }

        // 結果をインベントリに追加（入りきらない分は足元にドロップ）
        player.getInventory().addItem(result.clone()).values()
                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));

        // 空いた入力スロットをプレースホルダーに戻して結果を再計算
        resetInputPlaceholders();
        // Recomputing rolls a new cost and rebuilds the preview from what remains; with both slots
        // back to placeholders it shows the black pane and cost 0.
        updateResult();
    }

    /**
     * 必要経験値レベルを表示
     * 経験値不足時は赤で表示する
     */
    public void updateExpDisplay(int cost) {
        // Slot 3 gets a new item on every call instead of being edited, so it always reflects the
        // player's level at the moment of the call.
        ItemStack levelItem = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = levelItem.getItemMeta();
        if (meta != null) {
            int playerLevel = player.getLevel();

            List<Component> lore = new ArrayList<>();

            // The red version appears only when the player's own level is below the cost; for
            // example, level 7 against cost 10 shows a shortfall of 3. The unlimited permission is
            // not checked here, so its holders can see red while paying nothing.
            if (playerLevel < cost) {
                // 現在のレベルが足りない場合
                meta.displayName(Component.text("必要レベル: ", NamedTextColor.RED)
                        .append(Component.text(String.valueOf(cost), NamedTextColor.YELLOW))
                        .append(Component.text(" (不足)", NamedTextColor.RED))
                        .decoration(TextDecoration.ITALIC, false));

                // 現在のレベルとの差分を表示
                lore.add(Component.text("現在レベル: ", NamedTextColor.GRAY)
                        .append(Component.text(String.valueOf(playerLevel), NamedTextColor.AQUA))
                        .decoration(TextDecoration.ITALIC, false));

                lore.add(Component.text("あと ", NamedTextColor.RED)
                        .append(Component.text(String.valueOf(cost - playerLevel), NamedTextColor.YELLOW))
                        .append(Component.text(" 必要！", NamedTextColor.RED))
                        .decoration(TextDecoration.ITALIC, false));
            } else {
                meta.displayName(Component.text("必要レベル: ", NamedTextColor.GREEN)
                        .append(Component.text(String.valueOf(cost), NamedTextColor.YELLOW))
                        .decoration(TextDecoration.ITALIC, false));

                lore.add(Component.text("現在レベル: ", NamedTextColor.GRAY)
                        .append(Component.text(String.valueOf(playerLevel), NamedTextColor.AQUA))
                        .decoration(TextDecoration.ITALIC, false));

                lore.add(Component.text("十分なレベルがあります！", NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false));
            }

            meta.lore(lore);
            levelItem.setItemMeta(meta);
        }
        inventory.setItem(3, levelItem);
    }

    /**
     * 入力スロットのアイテムをプレイヤーに返却
     */
    public void returnItems() {
        // Only slots 0 and 1 are walked, so a preview in slot 2 is never handed out here; the
        // slots still hold the same items after the call.
        for (int i = 0; i <= 1; i++) {
            ItemStack item = inventory.getItem(i);
            // Only real inputs are handed back. Placeholder panes never reach the player. What
            // does not fit is dropped at the player's location.
            if (item != null && !isPlaceholder(item)) {
                player.getInventory().addItem(item).values()
                        .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
            }
        }
    }

    /**
     * Armor is recognised by the ending of the material name, so any helmet, chestplate, leggings
     * or boots material counts, while swords, tools and elytra do not.
     */
    private boolean isArmor(ItemStack item) {
        if (item == null) return false;
        String typeName = item.getType().name();
        return typeName.endsWith("_HELMET")
                || typeName.endsWith("_CHESTPLATE")
                || typeName.endsWith("_LEGGINGS")
                || typeName.endsWith("_BOOTS");
    }

    public boolean isPlaceholder(ItemStack item) {
        // Null is not a placeholder, so callers that need to treat empty slots as placeholders
        // must still check for null themselves.
        if (item == null) return false;
        Material type = item.getType();
        // A placeholder is a named pane of one of these colors, so a player's own unnamed pane is
        // a real input. Gray is included even though this class never places a gray pane.
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.displayName() != null
                && (type == Material.LIGHT_BLUE_STAINED_GLASS_PANE
                || type == Material.LIME_STAINED_GLASS_PANE
                || type == Material.BLACK_STAINED_GLASS_PANE
                || type == Material.GRAY_STAINED_GLASS_PANE);
    }

    /**
     * 結果スロットをプレースホルダーに戻す
     */
    private void resetResultPlaceholder() {
        // Rebuilds the same black pane that setupSlots puts in slot 2, with the same name and
        // lore, so isPlaceholder and applyResult treat both alike.
        ItemStack resultPlaceholder = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta resultMeta = resultPlaceholder.getItemMeta();
        if (resultMeta != null) {
            resultMeta.displayName(Component.text("▶ 結果がここに表示")
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
            resultMeta.lore(List.of(
                    Component.empty(),
                    Component.text("両方のスロットにアイテムを置くと")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.text("合成結果がここに表示されます")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("クリックで合成を確定！")
                            .color(NamedTextColor.YELLOW)
                            .decoration(TextDecoration.ITALIC, false)
            ));
        }
        resultPlaceholder.setItemMeta(resultMeta);
        inventory.setItem(2, resultPlaceholder);
    }

    /**
     * 入力スロットをプレースホルダーに戻す（合成後に呼び出す）
     */
    private void resetInputPlaceholders() {
        // スロット0が空ならプレースホルダーを設定
        ItemStack slot0 = inventory.getItem(0);
        // isPlaceholder reads only the material and the name, so this shorter lore still counts
        // as a placeholder.
        if (slot0 == null || slot0.getType() == Material.AIR) {
            ItemStack armorPlaceholder = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
            ItemMeta armorMeta = armorPlaceholder.getItemMeta();
            if (armorMeta != null) {
                armorMeta.displayName(Component.text("◀ 装備・ツールを置く")
                        .color(NamedTextColor.AQUA)
                        .decoration(TextDecoration.ITALIC, false));
                armorMeta.lore(List.of(
                        Component.empty(),
                        Component.text("ここに強化したいアイテムを置いてください")
                                .color(NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, false)
                ));
            }
            armorPlaceholder.setItemMeta(armorMeta);
            inventory.setItem(0, armorPlaceholder);
        }

        // スロット1が空ならプレースホルダーを設定
        ItemStack slot1 = inventory.getItem(1);
        // Slot 1 is checked separately from slot 0, so when only one input ran out, only that slot
        // gets its pane back.
        if (slot1 == null || slot1.getType() == Material.AIR) {
            ItemStack bookPlaceholder = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
            ItemMeta bookMeta = bookPlaceholder.getItemMeta();
            if (bookMeta != null) {
                bookMeta.displayName(Component.text("◀ エンチャント本を置く")
                        .color(NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false));
                bookMeta.lore(List.of(
                        Component.empty(),
                        Component.text("ここにエンチャント本を置いてください")
                                .color(NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, false)
                ));
            }
            bookPlaceholder.setItemMeta(bookMeta);
            inventory.setItem(1, bookPlaceholder);
        }
    }
}

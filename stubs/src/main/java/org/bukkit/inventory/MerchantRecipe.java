// Stand-in for the server API: a villager trade of at most two ingredients for a result.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private boolean experienceReward;
    private int villagerExperience;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this(result, 0, maxUses, false, 0, 0.0f, false);
    }

    /**
     * Uses, maxUses, priceMultiplier and ignoreDiscounts are dropped here; Bukkit keeps them and
     * offers getters for them.
     */
    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward,
                          int villagerExperience, float priceMultiplier, boolean ignoreDiscounts) {
        this.result = result;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
    }

    public ItemStack getResult() {
        return result;
    }

    public void addIngredient(ItemStack item) {
        if (ingredients.size() >= 2) {
            throw new IllegalArgumentException("MerchantRecipe can only have maximum 2 ingredients!");
        }
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        return new ArrayList<>(ingredients);
    }

    public void setExperienceReward(boolean flag) {
        this.experienceReward = flag;
    }

    public void setVillagerExperience(int exp) {
        this.villagerExperience = exp;
    }
}

// Stand-in for the server API: a villager with profession, level, trades, name and flags.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.inventory.MerchantRecipe;

public class Villager extends LivingEntity {
    /**
     * Only two professions exist here; the server's enum has many more.
     */
    public enum Profession {
        NONE,
        LIBRARIAN
    }

    private Profession profession = Profession.NONE;
    private int villagerLevel = 1;
    private List<MerchantRecipe> recipes = new ArrayList<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean removeWhenFarAway = true;
    private boolean ai = true;

    public Villager(Location location) {
        super(location);
    }

    public Profession getProfession() {
        return profession;
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    public int getVillagerLevel() {
        return villagerLevel;
    }

    public void setVillagerLevel(int level) {
        // Any int is kept here, where Bukkit rejects a level outside 1 to 5 with
        // IllegalArgumentException.
        this.villagerLevel = level;
    }

    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }
}

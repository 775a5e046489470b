// Stands in for Minecraft's RecipeManager.
package net.minecraft.world.item.crafting;

import net.minecraft.world.flag.FeatureFlagSet;

public class RecipeManager {
    private RecipeMap recipes;

    public RecipeManager(RecipeMap recipes) {
        this.recipes = recipes;
    }

    public RecipeMap recipeMap() {
        return recipes;
    }

    // The real one builds its lookups here; this one has none.
    public void finalizeRecipeLoading(FeatureFlagSet enabledFeatures) {
    }
}

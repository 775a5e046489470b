// Stands in for Minecraft's RecipeMap.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;

public record RecipeMap(List<RecipeHolder<?>> values) {
    public static RecipeMap create(Collection<RecipeHolder<?>> recipes) {
        // Keeps only a copied list, with none of Minecraft's by-type or by-key lookups.
        return new RecipeMap(List.copyOf(recipes));
    }
}

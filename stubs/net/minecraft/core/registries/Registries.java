// Stands in for Minecraft's Registries.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registries {
    public static final ResourceKey<?> RECIPE = new ResourceKey<>(Identifier.tryParse("root"), Identifier.tryParse("recipe"));
}

// Stands in for Minecraft's Recipe: a recipe keeps the JSON object it was parsed from.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;

import net.minecraft.resources.Identifier;

public interface Recipe<T> {
    Codec<Recipe<?>> CODEC = new Codec<>() {
        private final List<String> vanillaSerializers = List.of("crafting_shaped", "crafting_shapeless", "smelting",
                "blasting", "smoking", "campfire_cooking", "stonecutting", "smithing_transform", "smithing_trim");

        // Checks only that type names one of these minecraft serializers and keeps the JSON, while
        // Minecraft's codec decodes every field through its serializer.
        @Override
        public <T> DataResult<Recipe<?>> parse(DynamicOps<T> ops, T input) {
            Identifier type = input instanceof JsonObject json && json.get("type") instanceof JsonPrimitive name
                    ? Identifier.tryParse(name.getAsString()) : null;
            if (type == null || !type.namespace().equals("minecraft") || !vanillaSerializers.contains(type.path())) {
                return DataResult.error("No recipe serializer for " + input);
            }
            return DataResult.success(new Recipe<>() {
                @Override
                public String toString() {
                    return input.toString();
                }
            });
        }
    };
}

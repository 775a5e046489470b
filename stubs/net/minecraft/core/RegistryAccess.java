// Stands in for Minecraft's RegistryAccess, with no registries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public final class RegistryAccess {
    public <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
        return ops;
    }
}

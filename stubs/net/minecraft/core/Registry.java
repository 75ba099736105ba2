// Stand-in for Minecraft's Registry: the ids under which the game and mods register things.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public T register(ResourceLocation id, T value) {
        keys.put(value, id);
        return value;
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}

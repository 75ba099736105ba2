// Stand-in for Minecraft's ResourceLocation: a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

/**
 * Unlike Minecraft's, it checks no characters and compares by identity.
 */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    // An id without a namespace is in "minecraft".
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // Any characters pass here; Minecraft's parse rejects invalid ones.
        return colon < 0 ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

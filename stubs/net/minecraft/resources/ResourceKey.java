// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}

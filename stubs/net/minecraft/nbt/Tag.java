// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.nbt;

public interface Tag {
}

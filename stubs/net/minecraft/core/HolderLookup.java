// Stand-in for Minecraft's class, used only to build and run here: this host has no registries
// for item data to look up.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

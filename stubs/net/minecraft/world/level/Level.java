// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.world.level;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;

public class Level {
    private final ResourceKey<Level> dimension;
    /**
     * Holds no registries, unlike the game's.
     */
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    // Every level of this stand-in is a server's.
    public boolean isClientSide() {
        return false;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}

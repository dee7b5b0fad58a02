// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.world.entity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(String name, Level level, MinecraftServer server) {
        super(name, level, server);
    }
}

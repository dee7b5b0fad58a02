// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class Entity {
    private final String name;
    private final MinecraftServer server;
    private Level level;
    private BlockPos position = new BlockPos(0, 0, 0);

    public Entity(String name, Level level, MinecraftServer server) {
        this.name = name;
        this.level = level;
        this.server = server;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /**
     * Only the floored block position is kept here, while the game's Entity also keeps the exact
     * double coordinates.
     */
    public void setPos(double x, double y, double z) {
        position = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}

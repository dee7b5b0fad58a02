// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Entity entity; // null for the server console
    private final MinecraftServer server;
    private final String textName;
    private final Consumer<Component> output;

    public CommandSourceStack(int permissionLevel, Entity entity, MinecraftServer server, String textName,
                              Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
        this.textName = textName;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored, so the message reaches only this source; Minecraft, when it is
        // true, also shows it to other ops.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}

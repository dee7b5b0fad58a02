// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayer extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Consumer<Component> connection; // where the player's messages go

    public ServerPlayer(MinecraftServer server, Level level, GameProfile gameProfile, Consumer<Component> connection) {
        super(gameProfile.name(), level, server);
        this.gameProfile = gameProfile;
        this.connection = connection;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipment(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void sendSystemMessage(Component message) {
        // Passed straight to the consumer; Minecraft sends it to the client over the player's
        // network connection.
        connection.accept(message);
    }
}

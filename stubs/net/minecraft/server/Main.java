// Stand-in for Minecraft's dedicated server, used only to build and run here: it loads the mod
// named by its argument, starts, and reads console lines until end of input or "stop".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class Main {
    private static final MinecraftServer server = new MinecraftServer();
    private static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        // As NeoForge does, the mod gets its own bus and a container.
        Class.forName(args[0]).getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(BusBuilder.builder().build(), new ModContainer() {});
        // NeoForge registers commands before the server-starting event; this host posts them the
        // other way round.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(line.trim());
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("Can't read '" + line + "': " + e.getMessage());
            }
        }
    }

    private static void run(String line) throws CommandSyntaxException {
        String[] words = line.split(" +");
        if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), new CommandSourceStack(4, null, server, "Server",
                    message -> System.out.println(message.getString())));
            return;
        }
        if (words[0].equals("join")) {
            ServerPlayer joined = new ServerPlayer(server, level("minecraft:overworld"), new GameProfile(words[1]),
                    message -> System.out.println("to " + words[1] + ": " + message.getString()));
            joined.setPos(0, 64, 0);
            server.getPlayerList().placeNewPlayer(joined);
            System.out.println(words[1] + " joined the game");
            return;
        }
        if (!List.of("op", "give", "tp", "die", "inv", "as").contains(words[0])) {
            System.out.println("Unknown line: " + line);
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
        if (player == null) {
            System.out.println(words[1] + " is not online");
            return;
        }
        switch (words[0]) {
            case "op" -> server.getPlayerList().op(player.getGameProfile());
            case "give" -> {
                ItemStack stack = new ItemStack(words[3], words.length > 4 ? Integer.parseInt(words[4]) : 1);
                if (words[2].matches("\\d+")) {
                    player.getInventory().setItem(Integer.parseInt(words[2]), stack);
                } else {
                    player.setItemSlot(EquipmentSlot.valueOf(words[2].toUpperCase(Locale.ROOT)), stack);
                }
            }
            case "tp" -> {
                player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                if (words.length > 5) {
                    player.setLevel(level(words[5]));
                }
            }
            case "die" -> {
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource(words[2])));
                // The game drops everything the player held.
                player.getInventory().clearContent();
            }
            case "inv" -> {
                for (int slot = 0; slot < 36; slot++) {
                    print(words[1] + " " + slot, player.getInventory().getItem(slot));
                }
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (slot != EquipmentSlot.MAINHAND) {
                        print(words[1] + " " + slot.name().toLowerCase(Locale.ROOT), player.getItemBySlot(slot));
                    }
                }
            }
            case "as" -> {
                int permission = server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
                dispatcher.execute(line.split(" /", 2)[1], new CommandSourceStack(permission, player, server,
                        player.getName().getString(), player::sendSystemMessage));
            }
        }
    }

    private static Level level(String dimension) {
        return new Level(new ResourceKey<>(ResourceLocation.parse(dimension)));
    }

    private static void print(String slot, ItemStack stack) {
        if (!stack.isEmpty()) {
            System.out.println(slot + ": " + stack);
        }
    }
}

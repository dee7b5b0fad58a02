/*
 * Drives ServerDeathLogger through NeoForge events and its commands, then checks the log file, the
 * JSON backup file and what each player or command source was sent. The mod and its commands are
 * set up once, before any test; each test then deletes both files, posts a ServerStartingEvent and
 * gets a new server. Players join with a consumer that appends each message they get to received
 * under their name. They die by a posted LivingDeathEvent followed by an emptied inventory, and
 * run commands through run, which takes its permission from the player list.
 */
package com.torlevia.serverdeathlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torlevia.serverdeathlogger.ServerDeathLogger.InventoryBackup;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs the mod as the stand-in host joins it, in a folder under target/.
class ServerDeathLoggerTest {
    private static final Path LOG = Path.of("death_logs.txt");
    private static final Path BACKUPS = Path.of("death_inventories.json");
    /**
     * Static because loadMod fills it once; it outlives each test's server, which reaches commands
     * only through the source built in run.
     */
    private static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Keyed by player or source name, so chat sent to a player and the output of commands run
     * under that name share one list. JUnit makes a new instance per test by default, so nothing
     * carries over between tests.
     */
    private final Map<String, List<String>> received = new HashMap<>();
    private MinecraftServer server;

    @BeforeAll
    static void loadMod() {
        // Construction comes first so the mod can answer the RegisterCommandsEvent posted next,
        // which fills dispatcher for all tests.
        new ServerDeathLogger(BusBuilder.builder().build(), new ModContainer() {});
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @BeforeEach
    void startServer() throws IOException {
        // Deleting before the starting event means any file found afterwards was written by this
        // start, as serverStartCreatesTheFiles checks, and no test sees another test's deaths.
        Files.deleteIfExists(LOG);
        Files.deleteIfExists(BACKUPS);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        server = new MinecraftServer();
    }

    private List<String> received(String name) {
        // Creates the list on first use, so a name that was sent nothing gives an empty list,
        // equal to List.of() as asserted for Bob.
        return received.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private static Level level(String dimension) {
        return new Level(new ResourceKey<>(ResourceLocation.parse(dimension)));
    }

    private ServerPlayer join(String name) {
        // Players start in the overworld; without setPos their deaths log as X:0, Y:0, Z:0, as
        // deathlogOfAPlayerShowsTheirLastFiveDeaths expects.
        ServerPlayer player = new ServerPlayer(server, level("minecraft:overworld"), new GameProfile(name),
                message -> received(name).add(message.getString()));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private void die(ServerPlayer player, String dimension, String cause) {
        // Set before the event so the death is recorded in that dimension.
        player.setLevel(level(dimension));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource(cause)));
        // Emptying afterwards means the next backup holds only items given since; in
        // restorePutsEveryItemBackInItsSlot the second backup has just the dirt.
        player.getInventory().clearContent();
    }

    // Runs a command as the console, or as the named player, and returns what that source received.
    private List<String> run(String name, String command) throws CommandSyntaxException {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        // Level 4 goes to an op or to a name with no online player, which is how Server acts as
        // the console; others get 0. So a non-op Bob cannot run deathlog, and Server has no player
        // for lastdeath.
        int permission = player == null || server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
        // Cleared first so the returned live list starts with this command's output.
        received(name).clear();
        dispatcher.execute(command, new CommandSourceStack(permission, player, server, name,
                message -> received(name).add(message.getString())));
        return received(name);
    }

    private static List<InventoryBackup> backups(String name) throws IOException {
        // Reads the whole file as player name to backups; a name with no entry gives null.
        Map<String, List<InventoryBackup>> all = new Gson().fromJson(Files.readString(BACKUPS),
                new TypeToken<Map<String, List<InventoryBackup>>>() {}.getType());
        return all.get(name);
    }

    @Test
    void serverStartCreatesTheFiles() throws IOException {
        assertEquals("", Files.readString(LOG));
        assertEquals("{}", Files.readString(BACKUPS));
    }

    @Test
    void deathIsLoggedBackedUpAndOnlyOpsAreTold() throws IOException {
        // Alice is opped before Bob dies, so she is told of the death and Bob, not an op, is told
        // nothing.
        server.getPlayerList().op(join("Alice").getGameProfile());
        ServerPlayer bob = join("Bob");
        bob.getInventory().setItem(0, new ItemStack("minecraft:diamond_sword", 1));
        bob.getInventory().setItem(35, new ItemStack("minecraft:torch", 16));
        bob.setItemSlot(EquipmentSlot.FEET, new ItemStack("minecraft:iron_boots", 1));
        bob.setItemSlot(EquipmentSlot.HEAD, new ItemStack("minecraft:iron_helmet", 1));
        bob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack("minecraft:shield", 1));
        // Logged as X:10, Y:70, Z:-21: each coordinate is rounded down, so -20.2 becomes -21, not
        // -20.
        bob.setPos(10.5, 70, -20.2);
        die(bob, "minecraft:the_nether", "lava");

        String line = "] Bob died at X:10, Y:70, Z:-21 in The Nether (Cause: lava)";
        assertTrue(Files.readString(LOG).contains(line));
        InventoryBackup backup = backups("Bob").get(0);
        // Only filled main slots are stored, under their own indices; boots and helmet become
        // armor slots 0 and 3.
        assertEquals(List.of(0, 35), backup.mainInventory.stream().map(item -> item.slot).toList());
        assertEquals(List.of(0, 3), backup.armorInventory.stream().map(item -> item.slot).toList());
        assertNotNull(backup.offhandItem);
        assertTrue(received("Alice").get(0).contains(line));
        assertEquals(List.of(), received("Bob"));

        // A backup file that doesn't parse is kept as it is, and the ops are told the backup failed.
        String unreadable = Files.readString(BACKUPS).replaceFirst("}\\s*$", "");
        // The regex drops the last brace and any trailing whitespace, so the file no longer
        // parses.
        Files.writeString(BACKUPS, unreadable);
        die(bob, "minecraft:overworld", "fall");
        assertEquals(unreadable, Files.readString(BACKUPS));
        assertTrue(received("Alice").get(1).endsWith("§c[Inventory backup failed]"));
    }

    @Test
    void deathlogShowsTheLastTenDeaths() throws CommandSyntaxException {
        ServerPlayer bob = join("Bob");
        for (int i = 0; i < 12; i++) {
            die(bob, "minecraft:overworld", "cause" + i);
        }
        List<String> shown = run("Server", "deathlog");
        assertEquals(11, shown.size());
        assertTrue(shown.get(1).endsWith("(Cause: cause2)"));
        assertTrue(shown.get(10).endsWith("(Cause: cause11)"));
    }

    @Test
    void deathlogOfAPlayerShowsTheirLastFiveDeaths() throws CommandSyntaxException {
        ServerPlayer bob = join("Bob");
        for (int i = 0; i < 7; i++) {
            die(bob, "minecraft:overworld", "cause" + i);
        }
        die(join("Alice"), "minecraft:overworld", "drown");
        // One leading line plus Bob's newest five of seven, cause2 through cause6; Alice's later
        // death is left out.
        List<String> shown = run("Server", "deathlog Bob");
        assertEquals(6, shown.size());
        assertTrue(shown.get(1).endsWith("Bob died at X:0, Y:0, Z:0 in Overworld (Cause: cause2)"));
        assertTrue(shown.get(5).endsWith("(Cause: cause6)"));
    }

    @Test
    void lastdeathShowsTheCallersOwnLatestDeath() throws CommandSyntaxException {
        ServerPlayer bob = join("Bob");
        die(bob, "minecraft:overworld", "lava");
        die(bob, "minecraft:overworld", "fall");
        die(join("Alice"), "minecraft:overworld", "drown");
        // Only Bob's newest death, fall, is shown, not Alice's later one.
        List<String> shown = run("Bob", "lastdeath");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).startsWith("§6Your last death: ") && shown.get(0).endsWith("(Cause: fall)"));
    }

    @Test
    void backupListNumbersTheNewestAsZero() throws CommandSyntaxException {
        ServerPlayer bob = join("Bob");
        die(bob, "minecraft:overworld", "lava");
        die(bob, "minecraft:the_end", "fall");
        // Numbered from the newest: [0] is the End death, [1] the earlier overworld one.
        List<String> shown = run("Server", "deathbackup list Bob");
        assertEquals(4, shown.size());
        assertTrue(shown.get(1).startsWith("§7[0] ") && shown.get(1).contains("in The End"));
        assertTrue(shown.get(2).startsWith("§7[1] ") && shown.get(2).contains("in Overworld"));
    }

    @Test
    void restorePutsEveryItemBackInItsSlot() throws CommandSyntaxException {
        server.getPlayerList().op(join("Alice").getGameProfile());
        ServerPlayer bob = join("Bob");
        bob.getInventory().setItem(4, new ItemStack("minecraft:cobblestone", 64));
        bob.getInventory().setItem(35, new ItemStack("minecraft:torch", 16));
        // Each slot gets an item whose id carries the slot's name, so an item restored to another
        // slot fails the check below.
        EquipmentSlot[] equipment = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
                EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
        for (EquipmentSlot slot : equipment) {
            bob.setItemSlot(slot, new ItemStack("minecraft:" + slot, 1));
        }
        die(bob, "minecraft:overworld", "lava");
        bob.getInventory().setItem(4, new ItemStack("minecraft:dirt", 1));
        die(bob, "minecraft:overworld", "fall");

        assertTrue(run("Alice", "deathbackup Bob 1").get(0).startsWith("§aRestored complete inventory for Bob"));
        assertEquals("64 minecraft:cobblestone", bob.getInventory().getItem(4).toString());
        assertEquals("16 minecraft:torch", bob.getInventory().getItem(35).toString());
        for (EquipmentSlot slot : equipment) {
            assertEquals("1 minecraft:" + slot, bob.getItemBySlot(slot).toString());
        }
        assertTrue(received("Bob").get(0).contains("restored by Alice from backup [1]"));
    }

    @Test
    void commandsNeedTheirPermissionOrAPlayer() {
        join("Bob");
        assertThrows(CommandSyntaxException.class, () -> run("Bob", "deathlog"));
        assertThrows(CommandSyntaxException.class, () -> run("Bob", "deathbackup list Bob"));
        assertThrows(CommandSyntaxException.class, () -> run("Server", "lastdeath"));
    }

    @Test
    void aDeathThatIsNotAPlayersIsNotLogged() throws IOException {
        // An entity that is not a ServerPlayer, even with cause player, leaves both files as the
        // start wrote them.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity("Zombie", level("minecraft:overworld"), server),
                new DamageSource("player")));
        assertEquals("", Files.readString(LOG));
        assertEquals("{}", Files.readString(BACKUPS));
    }

    @Test
    void onlyTheNewestTenBackupsAreKept() throws IOException {
        ServerPlayer bob = join("Bob");
        for (int i = 0; i < 11; i++) {
            die(bob, "minecraft:overworld", "cause" + i);
        }
        // Eleven deaths keep the newest 10, newest first: cause10 at index 0 down to cause1, with
        // cause0 gone.
        List<InventoryBackup> kept = backups("Bob");
        assertEquals(10, kept.size());
        assertEquals("cause10", kept.get(0).deathCause);
        assertEquals("cause1", kept.get(9).deathCause);
    }

    @Test
    void restoreRefusesAnOfflinePlayerNoBackupsAndAnIndexPastTheCount() throws CommandSyntaxException {
        ServerPlayer bob = join("Bob");
        // Carol never joined; online Bob has no backups yet; after one death, index 1 is past the
        // range 0-0.
        assertEquals(List.of("§cPlayer 'Carol' is not online"), run("Server", "deathbackup Carol 0"));
        assertEquals(List.of("§cNo inventory backups found for player: Bob"), run("Server", "deathbackup Bob 0"));
        die(bob, "minecraft:overworld", "lava");
        assertEquals(List.of("§cInvalid backup index. Player has 1 backups (0-0)"), run("Server", "deathbackup Bob 1"));
    }

    @Test
    void aPlayerWithNoDeathsIsAnswered() throws CommandSyntaxException {
        join("Bob");
        assertEquals(List.of("§7No deaths recorded for you yet!"), run("Bob", "lastdeath"));
        assertEquals(List.of("§7No deaths found for player: Bob"), run("Server", "deathlog Bob"));
    }

    @Test
    void dimensionsAreNamedOrShownByTheirId() throws IOException {
        ServerPlayer bob = join("Bob");
        die(bob, "minecraft:overworld", "lava");
        die(bob, "minecraft:the_end", "lava");
        die(bob, "mymod:mining", "lava");
        String log = Files.readString(LOG);
        assertTrue(log.contains(" in Overworld ") && log.contains(" in The End ") && log.contains(" in mymod:mining "));
    }
}

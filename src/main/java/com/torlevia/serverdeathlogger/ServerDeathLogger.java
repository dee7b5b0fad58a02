/*
 * Records each server player's death as a line appended to a text log and as a snapshot of their
 * inventory in a JSON file, and adds commands to read the log and restore a snapshot. On a death,
 * onPlayerDeath builds the log line, appends it through writeToLogFile, has backupPlayerInventory
 * turn each item into compressed NBT encoded as base64, and then messages online operators. The
 * two static paths are set in onServerStarting, and every method that touches the files depends on
 * that having run first. The JSON file is read whole and rewritten whole on each death, and it is
 * read again by the list and restore commands.
 */
package com.torlevia.serverdeathlogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("serverdeathlogger")
public class ServerDeathLogger {

    public static final String MODID = "serverdeathlogger";
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Relative file names, so both files resolve against the server's working directory.
     */
    private static final String DEATH_LOG_FILE = "death_logs.txt";
    private static final String INVENTORY_BACKUP_FILE = "death_inventories.json";
    /**
     * Also sets the range of the index argument of /deathbackup, which is 0 to 9.
     */
    private static final int MAX_BACKUPS_PER_PLAYER = 10; // Keep last 10 deaths per player

    /**
     * Null until onServerStarting runs; writeToLogFile and the log-reading commands check for null
     * before using it.
     */
    private static Path logFilePath;
    private static Path inventoryBackupPath;
    /**
     * One instance serves both loadInventoryBackups and saveInventoryBackups; pretty printing only
     * changes the layout of the JSON file.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // Inventory backup structure
    public static class InventoryBackup {
        /**
         * Fields are public and mutable because Gson reads and fills them by reflection when the
         * JSON file is saved and loaded.
         */
        public String playerName;
        public String timestamp;
        /**
         * Holds the text made by formatCoordinates, not separate numbers.
         */
        public String deathLocation;
        /**
         * Holds the readable name from getDimensionName, or the raw dimension id for dimensions it
         * does not map.
         */
        public String dimension;
        public String deathCause;
        /**
         * Here each entry's slot is an inventory index from 0 to 35, and only non-empty stacks
         * that serialized are listed.
         */
        public List<SerializedItemStack> mainInventory = new ArrayList<>();
        /**
         * Here each entry's slot is a position in the FEET, LEGS, CHEST, HEAD order used in both
         * backup and restore, so it runs from 0 to 3.
         */
        public List<SerializedItemStack> armorInventory = new ArrayList<>();
        /**
         * Stays null when the offhand was empty or its stack failed to serialize; when set, its
         * slot is always 0.
         */
        public SerializedItemStack offhandItem;

        // Default constructor for Gson
        public InventoryBackup() {}
    }

    public static class SerializedItemStack {
        public String itemData; // Compressed NBT data as base64 string
        /**
         * Means an inventory index or an armor position, depending on which list of
         * InventoryBackup holds the entry.
         */
        public int slot;

        public SerializedItemStack(String itemData, int slot) {
            this.itemData = itemData;
            this.slot = slot;
        }
    }

    /**
     * The mod bus and container are supplied by the loader; only the game bus is used, because
     * every handled event is a server event.
     */
    public ServerDeathLogger(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("ServerDeathLogger mod loaded - server-side only with full inventory backup!");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Both paths are set again on each server start, before any death or command can use them.
        logFilePath = Paths.get(DEATH_LOG_FILE);
        inventoryBackupPath = Paths.get(INVENTORY_BACKUP_FILE);

        try {
            // Creates an empty log so that the later appends, which pass APPEND without CREATE,
            // have a file to write to.
            if (!Files.exists(logFilePath)) {
                Files.createFile(logFilePath);
                LOGGER.info("Created death log file: " + logFilePath.toAbsolutePath());
            }

            if (!Files.exists(inventoryBackupPath)) {
                Files.createFile(inventoryBackupPath);
                // Seeds the file with an empty JSON object, which loadInventoryBackups reads as
                // having no backups.
                Files.write(inventoryBackupPath, "{}".getBytes());
                LOGGER.info("Created inventory backup file: " + inventoryBackupPath.toAbsolutePath());
            }
        } catch (IOException e) {
            // The failure is only logged and the server keeps starting; a later write to a missing
            // file fails and is logged as well.
            LOGGER.error("Failed to create mod files", e);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /deathlog needs permission level 2. With no argument it shows the last 10 log lines;
        // with a one-word player name it shows that player's last 5 deaths.
        dispatcher.register(Commands.literal("deathlog")
                .requires(source -> source.hasPermission(2))
                .executes(this::showRecentDeaths)
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(this::showPlayerDeaths))
        );

        // /lastdeath has no permission level and is only offered to sources that are a player
        // entity, because it looks up the caller's own name.
        dispatcher.register(Commands.literal("lastdeath")
                .requires(source -> source.getEntity() instanceof ServerPlayer)
                .executes(this::showLastDeath)
        );

        // Inventory backup commands with full NBT restoration
        dispatcher.register(Commands.literal("deathbackup")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("list")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(this::listPlayerBackups))
                )
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("index", IntegerArgumentType.integer(0, MAX_BACKUPS_PER_PLAYER - 1))
                                .executes(this::restorePlayerInventory))
                )
        );

        // /deathbackup, registered above, also needs level 2; "list <player>" shows saved backups,
        // and "<player> <index>" restores one onto an online player.
        LOGGER.info("ServerDeathLogger commands registered successfully");
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so this returns unless the entity is a
        // player on the server side, and the pattern binds it as player for the rest of the
        // method.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        BlockPos deathPos = player.blockPosition();
        String dimensionName = getDimensionName(player.level());
        // Uses the server's local time to the second; the same string goes into the log line and
        // the backup so the two can be matched.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The damage source's short message id, not the translated death message players see in
        // chat.
        String deathCause = event.getSource().getMsgId();

        // Gives a line such as "[<time>] Name died at X:10, Y:64, Z:-5 in Overworld (Cause:
        // fall)". showPlayerDeaths and showLastDeath search for "] Name died", so changing this
        // shape breaks their matching.
        String logEntry = String.format(
                "[%s] %s died at %s in %s (Cause: %s)",
                timestamp,
                player.getName().getString(),
                formatCoordinates(deathPos),
                dimensionName,
                deathCause
        );

        LOGGER.info(logEntry);
        // The log line is written before the inventory backup, so it is kept even when the backup
        // fails.
        writeToLogFile(logEntry);

        // Backup complete inventory with all NBT data
        boolean backedUp = backupPlayerInventory(player, timestamp, formatCoordinates(deathPos), dimensionName, deathCause);

        // Notify ops
        notifyOps(player.getServer(), Component.literal("§6" + logEntry
                + (backedUp ? " §7[Full inventory backed up]" : " §c[Inventory backup failed]")));
    }

    /**
     * Returns false only when an exception reaches the outer catch. A stack that fails to
     * serialize is logged and skipped, so a backup can hold fewer items than the player carried.
     */
    private boolean backupPlayerInventory(ServerPlayer player, String timestamp, String location,
                                         String dimension, String deathCause) {
        try {
            // ItemStack.save needs the registry lookup to encode item ids and data components.
            HolderLookup.Provider registryAccess = player.level().registryAccess();
            // The whole file is read and rewritten on every death. If loading fails, the map is
            // read-only, so the put below throws and the file with the earlier backups is kept.
            Map<String, List<InventoryBackup>> allBackups = loadInventoryBackups();

            InventoryBackup backup = new InventoryBackup();
            backup.playerName = player.getName().getString();
            backup.timestamp = timestamp;
            backup.deathLocation = location;
            backup.dimension = dimension;
            backup.deathCause = deathCause;

            // Backup main inventory (0-35: hotbar + main inventory)
            for (int i = 0; i < 36; i++) {
                // getItem indexes the hotbar first, 0 to 8, then the main grid, 9 to 35, and
                // restore puts each stack back at the same index.
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty()) {
                    try {
                        String serializedItem = serializeItemStack(stack, registryAccess);
                        // serializeItemStack returns an empty string instead of throwing on
                        // failure, so this check and the catch below cover different failure
                        // paths.
                        if (!serializedItem.isEmpty()) {
                            backup.mainInventory.add(new SerializedItemStack(serializedItem, i));
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to serialize main inventory item at slot {}: {}", i, e.getMessage());
                    }
                }
            }

            // Backup armor inventory
            EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
            // Counts every armor slot, empty or not, so a stored index always points to the same
            // entry of armorSlots; a lone helmet is saved with slot 3.
            int armorIndex = 0;
            for (EquipmentSlot slot : armorSlots) {
                ItemStack armorPiece = player.getItemBySlot(slot);
                if (!armorPiece.isEmpty()) {
                    try {
                        String serializedItem = serializeItemStack(armorPiece, registryAccess);
                        if (!serializedItem.isEmpty()) {
                            backup.armorInventory.add(new SerializedItemStack(serializedItem, armorIndex));
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to serialize armor item at slot {}: {}", armorIndex, e.getMessage());
                    }
                }
                // Sits outside the emptiness check for that reason; moving it inside would shift
                // the indexes of the higher slots.
                armorIndex++;
            }

            // Backup offhand item
            ItemStack offhandStack = player.getOffhandItem();
            // Stored apart from the lists because there is a single offhand slot.
            if (!offhandStack.isEmpty()) {
                try {
                    String serializedItem = serializeItemStack(offhandStack, registryAccess);
                    if (!serializedItem.isEmpty()) {
                        backup.offhandItem = new SerializedItemStack(serializedItem, 0);
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to serialize offhand item: {}", e.getMessage());
                }
            }

            // Add to list and maintain limit
            List<InventoryBackup> playerBackups = allBackups.getOrDefault(player.getName().getString(), new ArrayList<>());
            // Newest first, so index 0 in /deathbackup list and restore is always the most recent
            // death.
            playerBackups.add(0, backup); // Add to front

            // Keep only the last N backups per player
            if (playerBackups.size() > MAX_BACKUPS_PER_PLAYER) {
                // subList keeps the first 10 and drops the oldest; with 11 entries, the one at
                // index 10 is left out. The list is a view, but Gson writes it as a plain array.
                playerBackups = playerBackups.subList(0, MAX_BACKUPS_PER_PLAYER);
            }

            // Keyed by the name as a string at the time of death; list and restore look it up with
            // the typed name by exact, case-sensitive match.
            allBackups.put(player.getName().getString(), playerBackups);
            saveInventoryBackups(allBackups);

            // The counts logged are of stacks actually stored, not of slots that held items.
            LOGGER.info("Successfully backed up complete inventory for {}: Main={}, Armor={}, Offhand={}",
                    player.getName().getString(),
                    backup.mainInventory.size(),
                    backup.armorInventory.size(),
                    backup.offhandItem != null ? 1 : 0);
            return true;

        } catch (Exception e) {
            LOGGER.error("Failed to backup inventory for player: " + player.getName().getString(), e);
            return false;
        }
    }

    /**
     * Saves the stack to an NBT compound with its id, count and components, writes it as
     * compressed NBT and encodes the bytes as base64 so they fit in a JSON string. Returns an
     * empty string on any failure.
     */
    private String serializeItemStack(ItemStack stack, HolderLookup.Provider registryAccess) {
        try {
            Tag stackTag = stack.save(registryAccess);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The cast assumes the tag from save is a compound, which NbtIo.writeCompressed
            // requires.
            NbtIo.writeCompressed((CompoundTag) stackTag, baos);
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            LOGGER.error("Failed to serialize ItemStack: {}", e.getMessage());
            return "";
        }
    }

    /**
     * Reverses serializeItemStack. Bad base64, corrupt compressed data, or a tag that
     * ItemStack.parse rejects all give ItemStack.EMPTY instead of an exception.
     */
    private ItemStack deserializeItemStack(String serializedData, HolderLookup.Provider registryAccess) {
        try {
            byte[] decodedBytes = Base64.getDecoder().decode(serializedData);
            ByteArrayInputStream bais = new ByteArrayInputStream(decodedBytes);
            // unlimitedHeap sets no size limit on the NBT read back from the file.
            CompoundTag stackTag = NbtIo.readCompressed(bais, NbtAccounter.unlimitedHeap());

            // Use the parse method which returns Optional<ItemStack>
            return ItemStack.parse(registryAccess, stackTag).orElse(ItemStack.EMPTY);
        } catch (Exception e) {
            LOGGER.error("Failed to deserialize ItemStack: {}", e.getMessage());
            return ItemStack.EMPTY;
        }
    }

    private Map<String, List<InventoryBackup>> loadInventoryBackups() {
        try {
            // A missing or zero-length file means no backups; a new HashMap is returned so callers
            // can add to it.
            if (!Files.exists(inventoryBackupPath) || Files.size(inventoryBackupPath) == 0) {
                return new HashMap<>();
            }

            String json = Files.readString(inventoryBackupPath);
            // Skips Gson for whitespace or an empty object, giving the same mutable map.
            if (json.trim().isEmpty() || json.trim().equals("{}")) {
                return new HashMap<>();
            }

            // Use TypeToken for the Map with Lists
            TypeToken<Map<String, List<InventoryBackup>>> typeToken =
                    new TypeToken<Map<String, List<InventoryBackup>>>() {};
            Map<String, List<InventoryBackup>> result = gson.fromJson(json, typeToken.getType());
            // Gson returns null when the JSON is just the literal null; this keeps callers from
            // receiving null.
            return result != null ? result : new HashMap<>();

        } catch (Exception e) {
            LOGGER.error("Failed to load inventory backups", e);
            // Read-only, so a failed load is never saved back over the backups in the file.
            return Map.of();
        }
    }

    /**
     * Files.write with no options creates or truncates the file, so each call replaces the whole
     * JSON with the map passed in. Write errors are only logged.
     */
    private void saveInventoryBackups(Map<String, List<InventoryBackup>> backups) {
        try {
            String json = gson.toJson(backups);
            Files.write(inventoryBackupPath, json.getBytes());
        } catch (IOException e) {
            LOGGER.error("Failed to save inventory backups", e);
        }
    }

    /**
     * Lists backups newest first; the numbers in brackets are the indexes the restore form of the
     * command takes.
     */
    private int listPlayerBackups(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String playerName = StringArgumentType.getString(context, "player");

        Map<String, List<InventoryBackup>> allBackups = loadInventoryBackups();
        List<InventoryBackup> playerBackups = allBackups.get(playerName);

        if (playerBackups == null || playerBackups.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§7No inventory backups found for player: " + playerName), false);
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§6=== Inventory Backups for " + playerName + " ==="), false);

        for (int i = 0; i < playerBackups.size(); i++) {
            InventoryBackup backup = playerBackups.get(i);
            // The item count prints as main+armor+offhand, for example "Items: 27+4+1".
            String info = String.format("[%d] %s - %s in %s (Items: %d+%d+%s)",
                    i, backup.timestamp, backup.deathLocation, backup.dimension,
                    backup.mainInventory.size(), backup.armorInventory.size(),
                    backup.offhandItem != null ? "1" : "0");
            source.sendSuccess(() -> Component.literal("§7" + info), false);
        }

        source.sendSuccess(() -> Component.literal("§eUse '/deathbackup " + playerName + " <index>' to restore"), false);
        // Returns 1 when backups were listed and 0 when none were found.
        return 1;
    }

    /**
     * Replaces an online player's inventory with one stored backup. The player is found by exact
     * name, and the backups come from the JSON file read again on each call.
     */
    private int restorePlayerInventory(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String playerName = StringArgumentType.getString(context, "player");
        int backupIndex = IntegerArgumentType.getInteger(context, "index");

        ServerPlayer targetPlayer = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (targetPlayer == null) {
            source.sendFailure(Component.literal("§cPlayer '" + playerName + "' is not online"));
            return 0;
        }

        Map<String, List<InventoryBackup>> allBackups = loadInventoryBackups();
        List<InventoryBackup> playerBackups = allBackups.get(playerName);

        if (playerBackups == null || playerBackups.isEmpty()) {
            source.sendFailure(Component.literal("§cNo inventory backups found for player: " + playerName));
            return 0;
        }

        // The argument type already limits the index to 0 to 9; this checks it against the real
        // count, so with 3 backups an index of 5 fails with the range "0-2".
        if (backupIndex >= playerBackups.size()) {
            source.sendFailure(Component.literal("§cInvalid backup index. Player has " + playerBackups.size() + " backups (0-" + (playerBackups.size()-1) + ")"));
            return 0;
        }

        InventoryBackup backup = playerBackups.get(backupIndex);

        try {
            HolderLookup.Provider registryAccess = targetPlayer.level().registryAccess();

            // Clear current inventory
            targetPlayer.getInventory().clearContent();
            // Clears every equipment slot, armor and offhand included, after the inventory is
            // cleared; the items the player held are not kept, so stacks that fail to restore
            // below are lost.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                targetPlayer.setItemSlot(slot, ItemStack.EMPTY);
            }

            int restoredMain = 0;
            int restoredArmor = 0;
            int restoredOffhand = 0;

            // Restore main inventory with complete NBT data
            for (SerializedItemStack serializedStack : backup.mainInventory) {
                try {
                    ItemStack restoredStack = deserializeItemStack(serializedStack.itemData, registryAccess);
                    // The slot check keeps a bad stored index from reaching setItem; a stack that
                    // deserializes to EMPTY is skipped and not counted.
                    if (!restoredStack.isEmpty() && serializedStack.slot < 36) {
                        targetPlayer.getInventory().setItem(serializedStack.slot, restoredStack);
                        restoredMain++;
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to restore main inventory item at slot {}: {}", serializedStack.slot, e.getMessage());
                }
            }

            // Restore armor
            EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
            for (SerializedItemStack serializedStack : backup.armorInventory) {
                try {
                    ItemStack restoredStack = deserializeItemStack(serializedStack.itemData, registryAccess);
                    // Maps the stored position back through the same FEET, LEGS, CHEST, HEAD order
                    // used when backing up.
                    if (!restoredStack.isEmpty() && serializedStack.slot < armorSlots.length) {
                        targetPlayer.setItemSlot(armorSlots[serializedStack.slot], restoredStack);
                        restoredArmor++;
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to restore armor item at slot {}: {}", serializedStack.slot, e.getMessage());
                }
            }

            // Restore offhand
            if (backup.offhandItem != null) {
                try {
                    ItemStack restoredStack = deserializeItemStack(backup.offhandItem.itemData, registryAccess);
                    if (!restoredStack.isEmpty()) {
                        targetPlayer.setItemSlot(EquipmentSlot.OFFHAND, restoredStack);
                        restoredOffhand++;
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to restore offhand item: {}", e.getMessage());
                }
            }

            // The counts are stacks actually placed, which can be lower than the counts shown by
            // the list command.
            String backupInfo = String.format("Restored complete inventory for %s from backup [%d]: %s (Main: %d, Armor: %d, Offhand: %d)",
                    playerName, backupIndex, backup.timestamp, restoredMain, restoredArmor, restoredOffhand);

            source.sendSuccess(() -> Component.literal("§a" + backupInfo), false);
            targetPlayer.sendSystemMessage(Component.literal("§6Your inventory has been completely restored by " + source.getTextName() + " from backup [" + backupIndex + "] - all enchantments and data preserved!"));

            LOGGER.info(backupInfo + " by " + source.getTextName());

        } catch (Exception e) {
            // Reached only by a failure outside the per-item catches; stacks already placed stay
            // on the player.
            source.sendFailure(Component.literal("§cFailed to restore inventory: " + e.getMessage()));
            LOGGER.error("Failed to restore inventory for " + playerName, e);
        }

        return 1;
    }

    private void writeToLogFile(String entry) {
        // Does nothing before onServerStarting has set the path.
        if (logFilePath == null) return;

        try {
            // APPEND without CREATE fails if the file was removed while the server runs; the error
            // is logged and the line is lost.
            Files.write(logFilePath, (entry + System.lineSeparator()).getBytes(),
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.error("Failed to write to death log file", e);
        }
    }

    /**
     * Prints the last 10 lines of the log, or fewer, oldest first.
     */
    private int showRecentDeaths(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (logFilePath == null || !Files.exists(logFilePath)) {
            source.sendFailure(Component.literal("§cDeath log file not found"));
            return 0;
        }

        try {
            List<String> lines = Files.readAllLines(logFilePath);
            // Computed before the empty check, so with an empty file the header reads "Last 0" and
            // the message below follows it.
            int count = Math.min(10, lines.size());

            source.sendSuccess(() -> Component.literal("§6=== Recent Deaths (Last " + count + ") ==="), false);

            if (lines.isEmpty()) {
                source.sendSuccess(() -> Component.literal("§7No deaths recorded yet"), false);
            } else {
                // Starts count lines from the end; with 25 lines it prints indexes 15 to 24.
                for (int i = lines.size() - count; i < lines.size(); i++) {
                    String line = lines.get(i);
                    source.sendSuccess(() -> Component.literal("§7" + line), false);
                }
            }

        } catch (IOException e) {
            source.sendFailure(Component.literal("§cFailed to read death log file"));
            LOGGER.error("Failed to read death log file", e);
        }

        return 1;
    }

    /**
     * Filters the whole log for lines in the shape written by onPlayerDeath and shows that
     * player's last 5, oldest first.
     */
    private int showPlayerDeaths(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String playerName = StringArgumentType.getString(context, "player");

        if (logFilePath == null || !Files.exists(logFilePath)) {
            source.sendFailure(Component.literal("§cDeath log file not found"));
            return 0;
        }

        try {
            List<String> lines = Files.readAllLines(logFilePath);
            List<String> playerDeaths = lines.stream()
                    .filter(line -> line.contains("] " + playerName + " died"))
                    .toList();

            if (playerDeaths.isEmpty()) {
                source.sendSuccess(() -> Component.literal("§7No deaths found for player: " + playerName), false);
            } else {
                source.sendSuccess(() -> Component.literal("§6=== Deaths for " + playerName + " ==="), false);
                int count = Math.min(5, playerDeaths.size());
                for (int i = playerDeaths.size() - count; i < playerDeaths.size(); i++) {
                    String death = playerDeaths.get(i);
                    source.sendSuccess(() -> Component.literal("§7" + death), false);
                }
            }

        } catch (IOException e) {
            source.sendFailure(Component.literal("§cFailed to read death log file"));
            LOGGER.error("Failed to read death log file", e);
        }

        return 1;
    }

    /**
     * The permission check at registration already requires a player; the check below repeats it
     * to bind the player variable.
     */
    private int showLastDeath(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§cThis command can only be used by players"));
            return 0;
        }

        if (logFilePath == null || !Files.exists(logFilePath)) {
            source.sendFailure(Component.literal("§cDeath log file not found"));
            return 0;
        }

        String playerName = player.getName().getString();

        try {
            List<String> lines = Files.readAllLines(logFilePath);
            Optional<String> lastDeath = lines.stream()
                    .filter(line -> line.contains("] " + playerName + " died"))
                    .reduce((first, second) -> second);

            if (lastDeath.isPresent()) {
                source.sendSuccess(() -> Component.literal("§6Your last death: §7" + lastDeath.get()), false);
            } else {
                source.sendSuccess(() -> Component.literal("§7No deaths recorded for you yet!"), false);
            }

        } catch (IOException e) {
            source.sendFailure(Component.literal("§cFailed to read death log file"));
            LOGGER.error("Failed to read death log file", e);
        }

        return 1;
    }

    /**
     * Used for both the log line and the backup's deathLocation, so the two show the same text.
     */
    private String formatCoordinates(BlockPos pos) {
        return String.format("X:%d, Y:%d, Z:%d", pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Maps the three vanilla dimension ids to readable names; any other dimension keeps its full
     * id, such as "namespace:path".
     */
    private String getDimensionName(Level level) {
        ResourceLocation dimKey = level.dimension().location();

        switch (dimKey.toString()) {
            case "minecraft:overworld":
                return "Overworld";
            case "minecraft:the_nether":
                return "The Nether";
            case "minecraft:the_end":
                return "The End";
            default:
                return dimKey.toString();
        }
    }

    /**
     * Only online players on the server's operator list get the message; everyone else, and the
     * console, does not.
     */
    private void notifyOps(MinecraftServer server, Component message) {
        server.getPlayerList().getPlayers().stream()
                .filter(player -> server.getPlayerList().isOp(player.getGameProfile()))
                .forEach(op -> op.sendSystemMessage(message));
    }
}

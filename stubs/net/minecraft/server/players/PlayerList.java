// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<GameProfile> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Only adds to the list; the game's version also sends join packets.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void op(GameProfile profile) {
        ops.add(profile);
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile);
    }

    // Names are matched ignoring case, as the game does.
    public ServerPlayer getPlayerByName(String name) {
        return players.stream()
                .filter(player -> player.getGameProfile().name().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }
}

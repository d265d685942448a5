// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins: its saved data read back (world/playerdata), remembered in the profile cache, added to its level,
     * its client joins, PlayerLoggedInEvent posted.
     */
    public void login(ServerPlayer player) {
        if (playersByUUID.containsKey(player.m_20148_())) {
            throw new IllegalStateException("Player " + player.m_20148_() + " is already logged in");
        }
        File saved = playerFile(player);
        if (saved.isFile()) {
            try {
                player.m_20258_(NbtIo.m_128937_(saved));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        server.m_129927_().m_11029_(player.m_36316_());
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        ((ServerLevel) player.m_9236_()).m_8834_(player);
        Minecraft.standInJoin(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent posted, its data and the levels' saved, then removed from its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        File file = playerFile(player);
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Unlike the game's PlayerList.remove, which saves only the leaving player's file, this
        // stub also saves the levels here.
        server.standInSaveLevels();
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    private File playerFile(ServerPlayer player) {
        return server.standInWorldDir().resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return m_11259_(uuid);
    }

    /** isOp. */
    public boolean m_11303_(GameProfile profile) {
        // Nothing here ever fills ops, so this is false for every profile; the game reads its op
        // list and also counts the singleplayer owner when cheats are allowed.
        return ops.contains(profile.getId());
    }
}

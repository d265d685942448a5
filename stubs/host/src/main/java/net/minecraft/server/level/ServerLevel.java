// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level of a dimension, with its server and its saved-data storage. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage, long seed) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = dataStorage;
        this.seed = seed;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Writes every dirty saved data of this level to its NBT (see DimensionDataStorage). */
    public void saveAll() {
        dataStorage.m_78151_();
    }

    public long m_7328_() {
        return seed;
    }

    /** Vanilla's tick: see Level.standInTick (time, block entity tickers, non-player entities). */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        standInTick();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : m_8583_()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public Entity m_8791_(UUID uuid) {
        return standInEntity(uuid);
    }

    /** A player joining the level (login, respawn): EntityJoinLevelEvent is posted and the player is listed. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** An entity arriving from another dimension: listed here after EntityJoinLevelEvent. */
    public void m_8622_(Entity entity) {
        m_7967_(entity);
    }

    /** Takes the player out of this level's list (its removed flag is left as it is). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        standInRemoveEntity(player);
    }

    /** Returns the number of players the particles would have been sent to. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }
}

// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks the players a server-to-client message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((server, player) -> List.of(player.get()));
    /** The entity itself if it is a player, and every player in its level (the stand-in's players all track what shares their level). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((server, entity) -> {
        Entity e = entity.get();
        List<ServerPlayer> players = new ArrayList<>();
        if (e instanceof ServerPlayer sp) {
            players.add(sp);
        }
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p != e && p.m_9236_() == e.m_9236_()) {
                    players.add(p);
                }
            }
        }
        return players;
    });

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), input));
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }
}

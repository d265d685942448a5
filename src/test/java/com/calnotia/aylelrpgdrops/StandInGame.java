package com.calnotia.aylelrpgdrops;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.StandInLauncher;
import net.minecraftforge.fml.loading.FMLPaths;

/** The mod loaded once per test JVM by the stand-in launcher, with its server, player and client, in a new world. */
public final class StandInGame {
    private static boolean newWorld;

    private StandInGame() {
    }

    public static MinecraftServer server() {
        if (!newWorld) {
            newWorld = true;
            Path world = FMLPaths.GAMEDIR.get().resolve("world");
            try (Stream<Path> files = Files.exists(world) ? Files.walk(world) : Stream.empty()) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return StandInLauncher.startServer();
    }

    /** Quits the world and opens it again, as a player would: stop, start, and the client's first tick. */
    public static MinecraftServer restart() {
        StandInLauncher.stop();
        MinecraftServer server = server();
        clientTick();
        return server;
    }

    public static ServerLevel overworld() {
        return server().m_129783_();
    }

    public static ServerPlayer player() {
        return server().m_6846_().m_11314_().get(0);
    }

    public static Minecraft client() {
        server();
        return Minecraft.m_91087_();
    }

    /** One client tick alone: the client handles what the server has sent it. */
    public static void clientTick() {
        client().standInTick();
    }

    /** Runs server ticks, each followed by a client tick, as the launcher does. */
    public static void tick(int ticks) {
        MinecraftServer server = server();
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) mc.standInTick();
        }
    }
}

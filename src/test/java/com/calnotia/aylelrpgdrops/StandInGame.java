package com.calnotia.aylelrpgdrops;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.StandInLauncher;

/** The mod loaded once per test JVM by the stand-in launcher, with its server, player and client. */
public final class StandInGame {

    private StandInGame() {
    }

    public static MinecraftServer server() {
        return StandInLauncher.startServer();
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

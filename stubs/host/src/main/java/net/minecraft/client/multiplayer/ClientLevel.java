// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client's copy of a level (client flag set); it holds the local player. Particles go to the particle engine. */
public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension) {
        super(true, dimension);
        this.minecraft = minecraft;
    }

    /** The time the server sends every second (ClientboundSetTimePacket): the integrated server's level time. */
    @Override
    public long m_46467_() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(m_46472_());
        return level == null ? super.m_46467_() : level.m_46467_();
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.m_7106_(particle, x, y, z, dx, dy, dz);
        minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.m_7107_(particle, x, y, z, dx, dy, dz);
        minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }
}

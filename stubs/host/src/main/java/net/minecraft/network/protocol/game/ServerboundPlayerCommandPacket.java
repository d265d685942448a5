// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
    private final int id;
    private final Action action;
    private final int data;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this(entity, action, 0);
    }

    public ServerboundPlayerCommandPacket(Entity entity, Action action, int data) {
        this.id = entity.m_19879_();
        this.action = action;
        this.data = data;
    }

    /**
     * Holds one constant, where the game's enum has nine.
     */
    public enum Action {
        START_FALL_FLYING
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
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

    public ServerboundPlayerCommandPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130242_();
        this.action = buf.m_130066_(Action.class);
        this.data = buf.m_130242_();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130068_(action);
        buf.m_130130_(data);
    }

    @Override
    public void m_5797_(ServerGamePacketListener listener) {
        listener.m_5964_(this);
    }

    public int getId() {
        return id;
    }

    public Action getAction() {
        return action;
    }

    public int getData() {
        return data;
    }

    public enum Action {
        PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY, STOP_SLEEPING, START_SPRINTING, STOP_SPRINTING,
        START_RIDING_JUMP, STOP_RIDING_JUMP, OPEN_INVENTORY, START_FALL_FLYING
    }
}

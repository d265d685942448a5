// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;

/**
 * The client's connection: vanilla packets sent by the client are kept in order (there is no wire); those the
 * server sends are handled on the local player: slot updates of its inventory (container -2), its abilities.
 */
public class ClientPacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void standInHandle(Packet<?> packet) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (packet instanceof ClientboundContainerSetSlotPacket slot && slot.m_131982_() == -2) {
            player.m_150109_().m_6836_(slot.m_131983_(), slot.m_131984_());
        } else if (packet instanceof ClientboundPlayerAbilitiesPacket abilities) {
            abilities.standInApply(player.m_150110_());
        }
    }

    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
    }
}

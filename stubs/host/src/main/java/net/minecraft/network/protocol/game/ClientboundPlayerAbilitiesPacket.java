// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Abilities;

/** A copy of the server player's abilities, set on the client player's when handled. */
public class ClientboundPlayerAbilitiesPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final CompoundTag abilities = new CompoundTag();

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        abilities.m_35945_(this.abilities);
    }

    public void standInApply(Abilities clientAbilities) {
        clientAbilities.m_35950_(abilities);
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. No skins are downloaded: no cape or elytra texture is loaded. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0F, profile);
    }

    public boolean m_108555_() {
        return false;
    }

    public ResourceLocation m_108561_() {
        return null;
    }

    public boolean m_108562_() {
        return false;
    }

    public ResourceLocation m_108563_() {
        return null;
    }

    public String m_108564_() {
        return "default";
    }
}

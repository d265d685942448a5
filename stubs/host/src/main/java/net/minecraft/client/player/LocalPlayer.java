// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    public final ClientPacketListener f_108617_ = new ClientPacketListener();
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }

    /** Closes the open container: the server player closes its menu, then the client menu and screen go. */
    @Override
    public void m_6915_() {
        ServerPlayer server = MultiPlayerGameMode.serverPlayer(f_108619_);
        if (server != null && server.f_36096_ != server.f_36095_) server.m_9230_();
        m_108763_();
    }

    public void m_108763_() {
        this.f_36096_ = this.f_36095_;
        f_108619_.m_91152_(null);
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client's side of player actions; container button clicks reach the server menu of the same player. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** ServerboundContainerButtonClickPacket, handled as the server does: the open menu with that id gets the click. */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = serverPlayer(minecraft);
        if (player == null) return;
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ == containerId && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) {
            menu.m_38946_();
        }
    }

    /** The integrated server's player with the local player's UUID, if both are running. */
    public static ServerPlayer serverPlayer(Minecraft minecraft) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || minecraft.f_91074_ == null) return null;
        return server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
    }
}

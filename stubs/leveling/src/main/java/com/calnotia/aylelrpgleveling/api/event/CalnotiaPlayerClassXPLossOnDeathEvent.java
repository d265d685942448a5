// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted on MinecraftForge.EVENT_BUS before a dying player loses class XP; cancel to keep it. */
@Cancelable
public class CalnotiaPlayerClassXPLossOnDeathEvent extends Event {
    private final ServerPlayer player;
    private final long xpLoss;

    public CalnotiaPlayerClassXPLossOnDeathEvent(ServerPlayer player, long xpLoss) {
        this.player = player;
        this.xpLoss = xpLoss;
    }

    public ServerPlayer getPlayer() { return player; }
}

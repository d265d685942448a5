/*
 * Attaches grimoire mark data to every player entity and copies it to the new player object
 * whenever a player is cloned, for example on respawn. The static get gives other code a
 * null-tolerant way to reach that data.
 */
package com.calnotia.aylelrpgdrops.handler;

import com.calnotia.aylelrpgdrops.capability.PlayerGrimoireMarkData;
import com.calnotia.aylelrpgdrops.capability.PlayerGrimoireMarkDataProvider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class PlayerGrimoireMarkDataCapabilityHandler {

    /**
     * The same key is used to attach the data and to check whether it is already attached.
     */
    private static final ResourceLocation CAPABILITY_ID = ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", "grimoire_mark_data");

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) {
            return;
        }
        // Skips attaching when the key is already present, since adding the same key twice would
        // fail.
        if (event.getCapabilities().containsKey(CAPABILITY_ID)) {
            return;
        }
        PlayerGrimoireMarkDataProvider provider = new PlayerGrimoireMarkDataProvider();
        event.addCapability(CAPABILITY_ID, provider);
        // Runs the provider's invalidate whenever this player's capabilities are invalidated.
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The old player's capabilities are invalidated on death; revive them to copy the marks over
        event.getOriginal().reviveCaps();

        event.getOriginal().getCapability(PlayerGrimoireMarkDataProvider.GRIMOIRE_MARK_DATA).ifPresent(oldData -> {
            // Copied through NBT, so the new player receives a serialized copy and shares no
            // objects with the old one.
            CompoundTag nbt = oldData.serializeNBT();
            event.getEntity().getCapability(PlayerGrimoireMarkDataProvider.GRIMOIRE_MARK_DATA).ifPresent(newData ->
                newData.deserializeNBT(nbt));
        });

        // Invalidated again after copying, undoing the revive above.
        event.getOriginal().invalidateCaps();
    }

    /**
     * Returns null for a null player or when the capability is absent, so callers must check the
     * result.
     */
    public static PlayerGrimoireMarkData get(Player player) {
        if (player == null) {
            return null;
        }
        return player.getCapability(PlayerGrimoireMarkDataProvider.GRIMOIRE_MARK_DATA).resolve().orElse(null);
    }

    private PlayerGrimoireMarkDataCapabilityHandler() {
    }
}

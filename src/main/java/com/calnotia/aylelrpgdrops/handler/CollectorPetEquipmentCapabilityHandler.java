/*
 * Gives each player entity a collector-pet-equipment capability, carries its data over to the new
 * player object on respawn or any other clone, and pushes the equipped card to that player's
 * client. On death the serialized data is stored in a map keyed by the player's UUID. A death
 * clone takes that entry out of the map and loads it, while any other clone reads the original
 * player's revived capability directly. Login, respawn and dimension change each resend the card,
 * and get offers a nullable lookup for other code.
 */
package com.calnotia.aylelrpgdrops.handler;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipmentProvider;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncCollectorPetEquipment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class CollectorPetEquipmentCapabilityHandler
{
    /**
     * Attach key, also checked so a repeated attach event for the same entity does not register
     * the provider twice.
     */
    private static final ResourceLocation CAPABILITY_ID = ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", "collector_pet_equipment");

    // Equipment saved at death, restored on the respawn clone
    private static final Map<UUID, CompoundTag> DEATH_DATA_CACHE = new HashMap<>();

    private CollectorPetEquipmentCapabilityHandler() {}

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event)
    {
        if (!(event.getObject() instanceof Player)) return;
        if (event.getCapabilities().containsKey(CAPABILITY_ID)) return;

        CollectorPetEquipmentProvider provider = new CollectorPetEquipmentProvider();
        event.addCapability(CAPABILITY_ID, provider);
        // Ties the provider's invalidation to the entity's capability invalidation, so references
        // to it stop resolving once the entity's capabilities go away.
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event)
    {
        // Only server players are handled, so client-side deaths never put anything in the cache.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).ifPresent(cap ->
        {
            CompoundTag saved = cap.serializeNBT();
            // Overwrites any earlier entry for this UUID, so only the latest death's state is
            // kept.
            DEATH_DATA_CACHE.put(player.m_20148_(), saved);
        });
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event)
    {
        // Death clones use the snapshot taken at death, while other clones copy straight from the
        // original player.
        if (event.isWasDeath())
        {
            restoreFromDeathCache(event);
        }
        else
        {
            copyFromOriginal(event);
        }
    }

    private static void restoreFromDeathCache(PlayerEvent.Clone event)
    {
        UUID uuid = event.getOriginal().m_20148_();
        // Removing rather than reading applies each snapshot at most once and keeps the map from
        // growing. With no entry, for example when the player had no capability at death, the new
        // player keeps its defaults.
        CompoundTag saved = DEATH_DATA_CACHE.remove(uuid);
        if (saved == null) return;

        event.getEntity().getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).ifPresent(cap -> cap.deserializeNBT(saved));
    }

    private static void copyFromOriginal(PlayerEvent.Clone event)
    {
        // The original's capabilities are revived so they can be read here, then invalidated again
        // at the end.
        event.getOriginal().reviveCaps();

        event.getOriginal().getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).ifPresent(oldCap ->
        {
            // Data moves through the same NBT form that the death cache uses.
            CompoundTag data = oldCap.serializeNBT();
            event.getEntity().getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT)
                    .ifPresent(newCap -> newCap.deserializeNBT(data));
        });

        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        syncToClient(player);
    }

    /**
     * Sends only to this player's connection. Nothing is sent for a null player or when the
     * capability is absent.
     */
    public static void syncToClient(ServerPlayer player)
    {
        if (player == null) return;
        player.getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).ifPresent(cap ->
            NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PacketServerToClientSyncCollectorPetEquipment(cap.getEquippedCard().m_41777_())));
    }

    /**
     * Returns null for a null player or one without the capability, so callers must check for
     * null.
     */
    public static CollectorPetEquipment get(Player player)
    {
        if (player == null) return null;
        return player.getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).resolve().orElse(null);
    }
}

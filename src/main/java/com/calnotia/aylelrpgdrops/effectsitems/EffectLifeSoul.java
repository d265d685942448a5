/*
 * Offers a player with the life soul artefact equipped a choice instead of dying. A
 * lowest-priority death listener cancels the death, sets health to 1, stores the fatal damage
 * source and sends a packet that opens a confirmation screen. While the player waits, a hurt
 * listener cancels any hit that would bring health to zero. confirmLifeSoul consumes one equipped
 * life soul, restores the player and teleports them to the configured spawn. denyLifeSoul
 * re-applies the stored damage and lets the resulting death through once.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.OpenLifeSoulScreenPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class EffectLifeSoul {
    /**
     * Players currently shown the screen. Membership makes the hurt listener block fatal hits and
     * keeps the death listener from intercepting again.
     */
    private static final Set<UUID> WAITING_FOR_LIFE_SOUL_CONFIRMATION = new HashSet<>();
    /**
     * One-shot pass set by denyLifeSoul so that the death it causes is not intercepted; it is
     * removed on that death.
     */
    private static final Set<UUID> BYPASS_LIFE_SOUL_ONCE = new HashSet<>();
    /**
     * Fatal source saved at interception so that denial kills with the same source; it is removed
     * on confirm or deny.
     */
    private static final Map<UUID, DamageSource> STORED_FATAL_DAMAGE_SOURCES = new HashMap<>();

    // Keeps the player alive while the confirmation screen is open.
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        UUID playerId = serverPlayer.m_20148_();
        if (!WAITING_FOR_LIFE_SOUL_CONFIRMATION.contains(playerId)) {
            return;
        }

        float damage = event.getAmount();
        float health = serverPlayer.m_21223_();

        // Only hits that would reach zero are cancelled. With health 1, damage 0.5 goes through
        // and leaves 0.5, while damage 1 is cancelled and health reset to 1.
        if (health - damage <= 0.0F) {
            event.setCanceled(true);

            serverPlayer.m_21153_(1.0F);
            serverPlayer.f_19789_ = 0.0F;
        }
    }

    /**
     * LOWEST priority makes this run after other death listeners, so they act on the death first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();

        // The pass is consumed here, so only the very next death skips interception.
        if (BYPASS_LIFE_SOUL_ONCE.contains(playerId)) {
            BYPASS_LIFE_SOUL_ONCE.remove(playerId);
            return;
        }

        // A death while already waiting is not intercepted a second time.
        if (WAITING_FOR_LIFE_SOUL_CONFIRMATION.contains(playerId)) {
            return;
        }

        if (!EffectArtefactSlots.hasEquipped(player, ModItems.LIFE_SOUL.get())) {
            return;
        }

        // The source is stored before the death is cancelled so that denyLifeSoul can replay it.
        STORED_FATAL_DAMAGE_SOURCES.put(playerId, event.getSource());

        event.setCanceled(true);
        player.m_21153_(1.0F);
        player.f_19789_ = 0.0F;

        WAITING_FOR_LIFE_SOUL_CONFIRMATION.add(playerId);
        // The screen packet goes only to this player.
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenLifeSoulScreenPacket()
        );
    }

    public static boolean isWaitingForConfirmation(ServerPlayer player) {
        return WAITING_FOR_LIFE_SOUL_CONFIRMATION.contains(player.m_20148_());
    }

    public static void clearWaitingState(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        WAITING_FOR_LIFE_SOUL_CONFIRMATION.remove(playerId);
    }

    public static void denyLifeSoul(ServerPlayer player) {
        UUID playerId = player.m_20148_();

        // The waiting state must be cleared before applying damage; otherwise onLivingHurt would
        // cancel the fatal hit.
        clearWaitingState(player);
        BYPASS_LIFE_SOUL_ONCE.add(playerId);

        DamageSource storedSource = STORED_FATAL_DAMAGE_SOURCES.remove(playerId);

        // Float.MAX_VALUE damage with the saved source, or with m_269291_().m_269425_() if none
        // was saved. The bypass set above lets the resulting death complete.
        if (storedSource != null) {
            player.m_6469_(storedSource, Float.MAX_VALUE);
        } else {
            player.m_6469_(player.m_269291_().m_269425_(), Float.MAX_VALUE);
        }
    }

    public static void confirmLifeSoul(ServerPlayer player) {
        UUID playerId = player.m_20148_();

        // Confirmations from players who are not waiting do nothing, so a repeated confirm cannot
        // restore twice.
        if (!isWaitingForConfirmation(player)) {
            return;
        }

        boolean consumed = EffectArtefactSlots.shrinkFirstEquipped(player,
                stack -> stack.m_150930_(ModItems.LIFE_SOUL.get()), 1);
        // If no life soul could be removed, for example because it left the slot while the screen
        // was open, the player dies as if they had denied.
        if (!consumed) {
            denyLifeSoul(player);
            return;
        }

        clearWaitingState(player);
        STORED_FATAL_DAMAGE_SOURCES.remove(playerId);

        // Health is set to the value from m_21233_, and both m_36324_ values are set to 20.
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.f_19789_ = 0.0F;

        player.m_20095_();
        player.m_21219_();

        // The player is restored before being moved, so they arrive at the spawn already at full
        // health.
        teleportPlayerToConfiguredRespawn(player);

        player.m_5661_(
                Component.m_237115_("message.aylelrpgdrops.life_soul.saved")
                        .m_130940_(ChatFormatting.GOLD),
                false
        );
    }

    private static void teleportPlayerToConfiguredRespawn(ServerPlayer player) {
        String respawnMode = JsonConfigManager.getLifeSoulRespawnMode();

        // Only "world_spawn", in any letter case, goes straight to world spawn. Any other value,
        // including null, tries the player's own respawn first.
        if ("world_spawn".equalsIgnoreCase(respawnMode)) {
            teleportToWorldSpawn(player);
            return;
        }

        boolean teleportedToPlayerSpawn = teleportToPlayerRespawn(player);
        if (!teleportedToPlayerSpawn) {
            teleportToWorldSpawn(player);
        }
    }

    private static boolean teleportToPlayerRespawn(ServerPlayer player) {
        BlockPos respawnPos = player.m_8961_();
        ResourceKey<Level> respawnDimension = player.m_8963_();

        // A missing respawn position or dimension means there is no personal spawn, so the caller
        // falls back to world spawn.
        if (respawnPos == null || respawnDimension == null) {
            return false;
        }

        ServerLevel targetLevel = player.f_8924_.m_129880_(respawnDimension);
        if (targetLevel == null) {
            return false;
        }

        Optional<Vec3> safeRespawnPos = ServerPlayer.m_36130_(
                targetLevel,
                respawnPos,
                player.m_8962_(),
                player.m_8964_(),
                true
        );

        // An empty result means no usable position at the saved spawn, which also triggers the
        // world-spawn fallback.
        if (safeRespawnPos.isEmpty()) {
            return false;
        }

        Vec3 pos = safeRespawnPos.get();
        player.m_8999_(
                targetLevel,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                player.m_146908_(),
                player.m_146909_()
        );
        return true;
    }

    private static void teleportToWorldSpawn(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos spawnPos = overworld.m_220360_();

        // Adding 0.5 centres the player on the block horizontally, and adding 1.0 places them one
        // block above spawnPos.
        player.m_8999_(
                overworld,
                spawnPos.m_123341_() + 0.5D,
                spawnPos.m_123342_() + 1.0D,
                spawnPos.m_123343_() + 0.5D,
                player.m_146908_(),
                player.m_146909_()
        );
    }
}

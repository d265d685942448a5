/*
 * Fuses two Collector cards on the server while the Collector Master menu is open. The client
 * names each card by source id and slot. handle reopens those sources through PlayerItemSources
 * and checks that both cards share item and tier and that the sacrifice's inventory is empty. It
 * then removes the sacrifice and rolls against the configured failure chance. On success the
 * principal rises one tier and is recorded in CollectorPetRankingData. In every case the principal
 * is written back, the optional leveling compat is notified, the NPC animates and a result message
 * is sent.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat;
import com.calnotia.aylelrpgdrops.entity.CollectorMasterEntity;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemSources;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> serveur : fusion de deux cartes Collector via le Collector
 * Master. Le client identifie les cartes par (source, slot) ; le serveur
 * revalide tout (source devenue invalide => la fusion est refusee).
 */
public class PacketClientToServerCollectorFusionRequest {

    /**
     * Message keys are built by appending invalid, sacrifice_not_empty, success or failure to this
     * prefix.
     */
    private static final String MSG = "message.aylelrpgdrops.collector_master.fusion.";
    // Borne defensive sur la longueur des identifiants de source.
    private static final int MAX_SOURCE_ID_LENGTH = 128;

    private final String principalSourceId;
    private final int principalSlot;
    private final String sacrificeSourceId;
    private final int sacrificeSlot;

    public PacketClientToServerCollectorFusionRequest(String principalSourceId, int principalSlot,
                                                      String sacrificeSourceId, int sacrificeSlot) {
        // Null ids become "" so that they can be written and compared by normalized.
        this.principalSourceId = principalSourceId == null ? "" : principalSourceId;
        this.principalSlot = principalSlot;
        this.sacrificeSourceId = sacrificeSourceId == null ? "" : sacrificeSourceId;
        this.sacrificeSlot = sacrificeSlot;
    }

    public PacketClientToServerCollectorFusionRequest(FriendlyByteBuf buf) {
        // The read order mirrors toBytes, and both ids are bounded to 128 characters.
        this.principalSourceId = buf.m_130136_(MAX_SOURCE_ID_LENGTH);
        this.principalSlot = buf.m_130242_();
        this.sacrificeSourceId = buf.m_130136_(MAX_SOURCE_ID_LENGTH);
        this.sacrificeSlot = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130072_(principalSourceId, MAX_SOURCE_ID_LENGTH);
        buf.m_130130_(principalSlot);
        buf.m_130072_(sacrificeSourceId, MAX_SOURCE_ID_LENGTH);
        buf.m_130130_(sacrificeSlot);
    }

    // Normalise l'ancien identifiant inventaire pour comparer principal et sacrifice.
    private static String normalized(String sourceId) {
        // The empty id and "aylelrpgleveling:inventory" both map to "aylelrpgdrops:inventory".
        // This makes two spellings of the player inventory compare equal in the self-fusion check.
        return (sourceId.isEmpty() || sourceId.equals("aylelrpgleveling:inventory"))
                ? "aylelrpgdrops:inventory" : sourceId;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20194_() == null) return;
            if (!(player.f_36096_ instanceof CollectorMasterMenu)) return;
            // Même source et même emplacement : impossible de s'alimenter
            // soi-même (double lecture du même slot).
            if (principalSlot == sacrificeSlot
                    && normalized(principalSourceId).equals(normalized(sacrificeSourceId))) return;
            // Negative slots are refused silently, with no message sent.
            if (principalSlot < 0 || sacrificeSlot < 0) return;

            // Lectures revalidées : la source (sac) doit toujours exister.
            PlayerItemSources.CardReserves reserves = PlayerItemSources.openReserves(player);
            // The principal is worked on as its own stack and only stored back later through
            // reserves.set.
            ItemStack principal = reserves.get(principalSourceId, principalSlot).m_41777_();
            ItemStack sacrifice = reserves.get(sacrificeSourceId, sacrificeSlot);
            // Rejects the fusion when the principal is not a Collector pet item, when the two
            // items differ, or when their tiers differ. For example, a tier 2 card with a tier 3
            // card gives the invalid message.
            if (!(principal.m_41720_() instanceof AbstractCollectorPetItem principalItem)
                    || sacrifice.m_41720_() != principal.m_41720_()
                    || principalItem.getTier(sacrifice) != principalItem.getTier(principal)) {
                PacketServerToClientCollectorMasterMessage.send(player, MSG + "invalid", false);
                return;
            }

            // La carte sacrifiée doit avoir un inventaire vide.
            if (AbstractCollectorPetItem.hasPetInventoryItems(sacrifice)) {
                PacketServerToClientCollectorMasterMessage.send(player, MSG + "sacrifice_not_empty", false);
                return;
            }

            // Chance d'échec d'après le barème.
            int targetTier = principalItem.getTier(principal);
            double failureChance = JsonConfigManager
                    .getCollectorFusionFailureChance(principalItem.getRarity().name(), targetTier);
            // The sacrifice's pet id is read here because the stack is consumed next.
            UUID sacrificePetId = AbstractCollectorPetItem.readPetUuid(sacrifice);

            // Consomme la carte sacrifiée (serveur autoritaire).
            if (reserves.removeOne(sacrificeSourceId, sacrificeSlot).m_41619_()) {
                PacketServerToClientCollectorMasterMessage.send(player, MSG + "invalid", false);
                return;
            }
            // La carte sacrifiée quitte le classement, succès OU échec.
            CollectorPetRankingData ranking = CollectorPetRankingData.get(player.m_20194_());
            ranking.remove(sacrificePetId);

            // The roll succeeds when the draw is at or above failureChance. With a chance of 0.25,
            // a draw of 0.3 succeeds and a draw of 0.1 fails.
            boolean success = player.m_217043_().m_188500_() >= failureChance;
            if (success) {
                // La principale passe au palier suivant et est enregistrée au classement.
                principalItem.initializePetData(principal);
                principalItem.setTier(principal, targetTier + 1);
                ranking.record(principal, player.m_20194_().m_129783_().m_46467_());
            }
            // The principal is written back in both cases. On failure it is unchanged, but the
            // sacrifice is already gone.
            reserves.set(principalSourceId, principalSlot, principal);

            // Compat optionnelle : instantané des cartes et notoriété
            // Collector Master selon le résultat.
            if (ModList.get().isLoaded("aylelrpgleveling")) {
                try {
                    LevelingArtefactCompat.sendCollectorCardSnapshot(player);
                } catch (Throwable ignored) {
                }
                try {
                    // Points depend on the rarity name (null when there is no rarity), the tier
                    // aimed at (targetTier + 1) and the success flag, so a failed fusion is passed
                    // to the award as well.
                    LevelingCollectorMasterNotorietyCompat.award(
                            player, LevelingCollectorMasterNotorietyCompat
                                    .fusionPoints(
                                            principalItem.getRarity() == null ? null : principalItem.getRarity().name(),
                                            targetTier + 1,
                                            success));
                } catch (Throwable ignored) {}
            }

            // Animation sur le Meï Reesa du monde, puis message de résultat.
            if (player.f_36096_ instanceof CollectorMasterMenu menu) {
                // The NPC is looked up by the menu's stored UUID in the player's level. No
                // animation plays if it is absent or is not a CollectorMasterEntity.
                Entity entity = player.m_284548_().m_8791_(menu.getNpcUuid());
                if (entity instanceof CollectorMasterEntity mei) {
                    mei.playFusion(success, principal);
                }
            }
            if (success) {
                // The message arguments are the pet name and the new tier as text.
                PacketServerToClientCollectorMasterMessage.send(player, MSG + "success", true,
                        principalItem.getPetName(principal), String.valueOf(targetTier + 1));
            } else {
                PacketServerToClientCollectorMasterMessage.send(player, MSG + "failure", false);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

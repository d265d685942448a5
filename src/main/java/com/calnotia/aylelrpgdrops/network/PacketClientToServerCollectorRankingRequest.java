/*
 * Serves one page of the collector ranking to a player who has the Collector Master menu open.
 * handle turns the metric index and view key into values the server accepts. It then asks
 * CollectorPetRankingData for a page of PAGE_SIZE rows and replies with that page plus the full
 * list of valid views.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> serveur : demande la page de classement des collectors demandée
 * (critère + vue/espèce + page). Servi uniquement si le joueur a
 * vraiment le Collector Master ouvert. Le serveur borne le critère et la
 * vue : le client ne fait que réclamer.
 */
public class PacketClientToServerCollectorRankingRequest {

    /** Lignes par page. */
    public static final int PAGE_SIZE = 15;

    private final int metric;
    private final String viewKey;
    private final int page;

    public PacketClientToServerCollectorRankingRequest(int metric, String viewKey, int page) {
        this.metric = metric;
        // A null view defaults to "general".
        this.viewKey = viewKey == null ? "general" : viewKey;
        this.page = page;
    }

    public PacketClientToServerCollectorRankingRequest(FriendlyByteBuf buf) {
        this.metric = buf.m_130242_();
        // Uses the same 128-character bound as toBytes.
        this.viewKey = buf.m_130136_(128);
        this.page = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(metric);
        buf.m_130072_(viewKey, 128);
        buf.m_130130_(page);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20194_() == null) return;
            if (!(player.f_36096_ instanceof CollectorMasterMenu)) return;

            // An out-of-range metric index falls back to LEVEL; for example, -1 and 99 both give
            // LEVEL.
            CollectorPetRankingData.Metric m = metric >= 0 && metric < CollectorPetRankingData.Metric.values().length
                    ? CollectorPetRankingData.Metric.values()[metric]
                    : CollectorPetRankingData.Metric.LEVEL;
            // Vue inconnue (espèce disparue/renommée entre-temps) → générale.
            List<String> views = new ArrayList<>();
            // The views are "general" followed by every species id. This list both validates
            // viewKey and is sent back to the client.
            views.add("general");
            views.addAll(CollectorPetRankingData.allSpeciesIds());
            String safeView = views.contains(viewKey) ? viewKey : "general";

            // page is passed on unchanged, together with PAGE_SIZE, to getPage.
            CollectorPetRankingData.RankingPage result = CollectorPetRankingData.get(player.m_20194_())
                    .getPage(m, safeView, page, PAGE_SIZE, player.m_20194_());
            // The reply goes only to the requesting player and carries the ordinal of the metric
            // actually used.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new PacketServerToClientCollectorRankingPage(m.ordinal(), safeView, views, result));
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Client request for one page of the artefact master ranking, given a view index and a page
 * number. On the server it is answered only while the sender has an ArtefactMasterMenu open, and
 * the resulting page is sent back to that player alone.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class PacketClientToServerArtefactMasterRankingRequest {

    /**
     * Fixed number of entries per page; the client cannot choose it.
     */
    public static final int PAGE_SIZE = 15;

    private final int view;
    private final int page;

    public PacketClientToServerArtefactMasterRankingRequest(int view, int page) {
        this.view = view;
        this.page = page;
    }

    /**
     * Reads view then page, the same order toBytes writes them.
     */
    public PacketClientToServerArtefactMasterRankingRequest(FriendlyByteBuf buf) {
        this.view = buf.m_130242_();
        this.page = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(view);
        buf.m_130130_(page);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20194_() == null) {
                return;
            }
            // The request is ignored unless the player's f_36096_ is an ArtefactMasterMenu.
            if (!(player.f_36096_ instanceof ArtefactMasterMenu)) {
                return;
            }

            // An out-of-range view falls back to 0: with view -1, or view equal to VIEW_COUNT, the
            // page for view 0 is fetched. The page number is passed on unchecked.
            int safeView = (view < 0 || view >= NestorNotorietyData.VIEW_COUNT) ? 0 : view;
            NestorNotorietyData.RankingPage result = NestorNotorietyData.get(player.m_20194_())
                    .getPage(safeView, page, PAGE_SIZE, player);

            // The reply carries safeView rather than the requested view, so the client sees which
            // view was actually used.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new PacketServerToClientArtefactMasterRankingPage(safeView, result));
        });
        ctx.get().setPacketHandled(true);
    }
}

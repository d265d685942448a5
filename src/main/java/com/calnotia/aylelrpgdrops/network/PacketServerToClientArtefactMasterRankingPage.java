/*
 * Carries one page of the Nestor notoriety ranking from server to client. The page holds a view
 * index, the page lines, an optional line for the player, and the page, total page and total entry
 * counts. toBytes and the buffer constructor must keep the same field order. handle passes the
 * decoded page to ArtefactMasterScreen only on the client side.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.client.ArtefactMasterScreen;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Serveur -> client : la page de classement demandée (lignes de la page +
 * ligne du joueur), pour l'affichage du classement sur l'ArtefactMaster.
 */
public class PacketServerToClientArtefactMasterRankingPage {

    private final int view;
    private final NestorNotorietyData.RankingPage result;

    public PacketServerToClientArtefactMasterRankingPage(int view, NestorNotorietyData.RankingPage result) {
        this.view = view;
        this.result = result;
    }

    public PacketServerToClientArtefactMasterRankingPage(FriendlyByteBuf buf) {
        this.view = buf.m_130242_();
        int size = buf.m_130242_();
        // A line count outside 0 to 128 is treated as zero lines.
        if (size < 0 || size > 128) size = 0;
        List<NestorNotorietyData.RankingLine> lines = new ArrayList<>(size);
        for (int i = 0; i < size; i++) lines.add(readLine(buf));
        // A boolean flag comes before the player's own line; false leaves own as null.
        NestorNotorietyData.RankingLine own = buf.readBoolean() ? readLine(buf) : null;
        // The three trailing ints are page, totalPages and totalEntries, in the order toBytes
        // writes them.
        this.result = new NestorNotorietyData.RankingPage(lines, own,
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(view);
        buf.m_130130_(result.lines().size());
        for (NestorNotorietyData.RankingLine line : result.lines()) writeLine(buf, line);
        buf.writeBoolean(result.own() != null);
        if (result.own() != null) writeLine(buf, result.own());
        buf.m_130130_(result.page());
        buf.m_130130_(result.totalPages());
        buf.m_130130_(result.totalEntries());
    }

    private static void writeLine(FriendlyByteBuf buf, NestorNotorietyData.RankingLine line) {
        String name = line.name() == null ? "" : line.name();
        // Names longer than 64 characters are cut to 64 so they fit the 64 bound applied in
        // readLine. A null name is sent as "".
        buf.m_130072_(name.length() <= 64 ? name : name.substring(0, 64), 64);
        // The field order (name, value, level, rank) must match the reads in readLine.
        buf.m_130103_(line.value());
        buf.m_130130_(line.level());
        buf.m_130130_(line.rank());
    }

    private static NestorNotorietyData.RankingLine readLine(FriendlyByteBuf buf) {
        return new NestorNotorietyData.RankingLine(buf.m_130136_(64), buf.m_130258_(),
                buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the screen update only on the client, so the screen class is never
        // reached on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ArtefactMasterScreen.applyRankingPage(view, result)));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries one page of collector-pet ranking lines to the Collector Master screen. The page travels
 * with the metric, the current view key, the available view keys and the page totals. The first
 * constructor unpacks a CollectorPetRankingData.RankingPage into separate fields. toBytes and the
 * buffer constructor keep one order: metric, view key, view keys, lines, then page, total pages
 * and total entries. handle passes everything to CollectorMasterScreen.applyRankingPage on the
 * client main thread.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.client.CollectorMasterScreen;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Delivers one paginated slice of the collector-pet ranking to the
 * Collector Master screen.
 */
public class PacketServerToClientCollectorRankingPage {

	private final int metric;
	private final String viewKey;
	private final List<String> viewKeys;
	private final List<CollectorPetRankingData.RankingLine> lines;
	private final int page;
	private final int totalPages;
	private final int totalEntries;

	public PacketServerToClientCollectorRankingPage(int metric, String viewKey, List<String> viewKeys, CollectorPetRankingData.RankingPage result) {
		this.metric = metric;
		this.viewKey = viewKey;
		this.viewKeys = viewKeys;
		this.lines = result.lines();
		this.page = result.page();
		this.totalPages = result.totalPages();
		this.totalEntries = result.totalEntries();
	}

	public PacketServerToClientCollectorRankingPage(FriendlyByteBuf buf) {
		this.metric = buf.m_130242_();
		this.viewKey = buf.m_130136_(128);
		int viewCount = buf.m_130242_();
		// A view-key count outside 0..256 is read as zero, leaving the list empty.
		if (viewCount < 0 || viewCount > 256) viewCount = 0;
		List<String> views = new ArrayList<>(viewCount);
		for (int i = 0; i < viewCount; i++) views.add(buf.m_130136_(128));
		this.viewKeys = views;
		int size = buf.m_130242_();
		// At most 128 lines are accepted per page; any other count gives an empty page.
		if (size < 0 || size > 128) size = 0;
		List<CollectorPetRankingData.RankingLine> read = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Line fields are read as name, species id, master name, value and rank, matching
			// toBytes.
			read.add(new CollectorPetRankingData.RankingLine(buf.m_130136_(64), buf.m_130136_(128), buf.m_130136_(64), buf.m_130258_(), buf.m_130242_()));
		}
		this.lines = read;
		this.page = buf.m_130242_();
		this.totalPages = buf.m_130242_();
		this.totalEntries = buf.m_130242_();
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(metric);
		buf.m_130072_(viewKey, 128);
		buf.m_130130_(viewKeys.size());
		for (String key : viewKeys) buf.m_130072_(key, 128);
		buf.m_130130_(lines.size());
		for (CollectorPetRankingData.RankingLine line : lines) {
			// Each string is trimmed to the length limit it is written with.
			buf.m_130072_(cut(line.name(), 64), 64);
			buf.m_130072_(cut(line.speciesId(), 128), 128);
			buf.m_130072_(cut(line.masterName(), 64), 64);
			buf.m_130103_(line.value());
			buf.m_130130_(line.rank());
		}
		buf.m_130130_(page);
		buf.m_130130_(totalPages);
		buf.m_130130_(totalEntries);
	}

	/**
	 * Gives "" for null and otherwise the first max characters; a 70-character master name is sent
	 * as its first 64.
	 */
	private static String cut(String value, int max) {
		if (value == null) return "";
		return value.length() <= max ? value : value.substring(0, max);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		// The screen call runs only on the client dist, after enqueueWork has moved it to the main
		// thread.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
			() -> () -> CollectorMasterScreen.applyRankingPage(metric, viewKey, viewKeys, lines, page, totalPages, totalEntries)));
		ctx.get().setPacketHandled(true);
	}
}

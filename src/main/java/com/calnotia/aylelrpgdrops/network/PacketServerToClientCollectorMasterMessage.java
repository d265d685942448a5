/*
 * Carries a message key, a success flag and up to four string arguments from server to client. On
 * arrival, handle passes them to CollectorMasterScreen.applyServerMessage on the main thread.
 * toBytes and the buffer constructor must keep the same field order: key, flag, argument count,
 * arguments.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.client.CollectorMasterScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client status message for the Collector Master screen.
 */
public class PacketServerToClientCollectorMasterMessage {

	private static final int MAX_ARGS = 4;

	private final String messageKey;
	private final boolean success;
	private final List<String> args;

	public PacketServerToClientCollectorMasterMessage(String messageKey, boolean success, List<String> args) {
		// A null key or null argument list becomes an empty value, so toBytes always has something
		// to write.
		this.messageKey = messageKey == null ? "" : messageKey;
		this.success = success;
		this.args = args == null ? List.of() : args;
	}

	public PacketServerToClientCollectorMasterMessage(FriendlyByteBuf buf) {
		this.messageKey = buf.m_130136_(128);
		this.success = buf.readBoolean();
		int n = buf.m_130242_();
		// An argument count outside 0..MAX_ARGS is read as zero and no arguments are read.
		if (n < 0 || n > MAX_ARGS) n = 0;
		List<String> l = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			l.add(buf.m_130136_(64));
		}
		this.args = l;
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130072_(messageKey, 128);
		buf.writeBoolean(success);
		// Only the first MAX_ARGS arguments are written, which keeps the count within the
		// decoder's limit; six arguments arrive as the first four.
		int n = Math.min(args.size(), MAX_ARGS);
		buf.m_130130_(n);
		for (int i = 0; i < n; i++) {
			String a = args.get(i);
			buf.m_130072_(a.length() > 64 ? a.substring(0, 64) : a, 64);
		}
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
			() -> () -> CollectorMasterScreen.applyServerMessage(messageKey, success, args)));
		ctx.get().setPacketHandled(true);
	}

	/** Sends a message to {@code player}'s Collector Master screen; does nothing for a null player. */
	public static void send(ServerPlayer player, String messageKey, boolean success, String... args) {
		if (player == null) return;
		NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
			new PacketServerToClientCollectorMasterMessage(messageKey, success, List.of(args)));
	}
}

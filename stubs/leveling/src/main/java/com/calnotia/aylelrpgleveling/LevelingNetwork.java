// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.NpcNotorietyRankingEntry;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageProvider;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.NpcNotorietySnapshot;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;
import com.calnotia.aylelrpgleveling.api.client.NotorietyClientCache;
import com.calnotia.aylelrpgleveling.api.client.PlayerItemSourceSnapshotClientCache;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The companion's own channel: item-source snapshots and notoriety (sync and pages). */
public final class LevelingNetwork {
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(CalnotiaRPGLeveling.MOD_ID, "api"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static int nextId;

    static {
        CalnotiaRPGLeveling.ensureRegistered();
    }

    private LevelingNetwork() {}

    static void register() {
        add(SnapshotRequest.class, (m, b) -> b.m_130070_(m.filterId()), b -> new SnapshotRequest(b.m_130277_()),
                (m, ctx) -> { if (ctx.getSender() != null) CalnotiaRPGAPI.sendPlayerItemSourceSnapshot(ctx.getSender(), m.filterId()); },
                NetworkDirection.PLAY_TO_SERVER);
        add(Snapshot.class, Snapshot::write, Snapshot::read,
                (m, ctx) -> PlayerItemSourceSnapshotClientCache.accept(m.filterId(), m.revision(), m.entries()),
                NetworkDirection.PLAY_TO_CLIENT);
        add(NotorietySync.class, (m, b) -> { b.m_130070_(m.npcType()); writeSnapshot(b, m.snapshot()); },
                b -> new NotorietySync(b.m_130277_(), readSnapshot(b)),
                (m, ctx) -> NotorietyClientCache.acceptSnapshot(m.npcType(), m.snapshot()),
                NetworkDirection.PLAY_TO_CLIENT);
        add(PageRequest.class, (m, b) -> b.m_130070_(m.npcType()), b -> new PageRequest(b.m_130277_()),
                (m, ctx) -> { if (ctx.getSender() != null) sendPage(ctx.getSender(), m.npcType()); },
                NetworkDirection.PLAY_TO_SERVER);
        add(Page.class, Page::write, Page::read,
                (m, ctx) -> NotorietyClientCache.acceptPage(m.npcType(), m.snapshot(), m.spec(), m.ranking()),
                NetworkDirection.PLAY_TO_CLIENT);
    }

    private static <M> void add(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                BiConsumer<M, NetworkEvent.Context> handler, NetworkDirection direction) {
        CHANNEL.registerMessage(nextId++, type, encoder, decoder, (M msg, Supplier<NetworkEvent.Context> ctx) -> {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> handler.accept(msg, context));
            context.setPacketHandled(true);
        }, Optional.of(direction));
    }

    public static void toPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void toServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    /** Builds the page of {@code npcType} for {@code player} from its provider and sends it. */
    static void sendPage(ServerPlayer player, String npcType) {
        NpcNotorietyPageProvider provider = CalnotiaRPGAPI.getNpcNotorietyPageProvider(npcType);
        if (provider == null || player.m_20194_() == null) return;
        toPlayer(player, new Page(npcType, provider.snapshot(player), provider.page(player),
                provider.ranking(player.m_20194_())));
    }

    public record SnapshotRequest(String filterId) {}

    public record PageRequest(String npcType) {}

    public record NotorietySync(String npcType, NpcNotorietySnapshot snapshot) {}

    public record Snapshot(String filterId, int revision, List<PlayerItemSourceSnapshotEntry> entries) {
        void write(FriendlyByteBuf b) {
            b.m_130070_(filterId);
            b.m_130130_(revision);
            b.m_130130_(entries.size());
            for (PlayerItemSourceSnapshotEntry e : entries) {
                b.m_130070_(e.sourceId());
                b.m_130083_(e.sourceLabel());
                b.m_130130_(e.slot());
                b.m_130055_(e.stack());
            }
        }

        static Snapshot read(FriendlyByteBuf b) {
            String filterId = b.m_130277_();
            int revision = b.m_130242_();
            int n = b.m_130242_();
            List<PlayerItemSourceSnapshotEntry> entries = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                entries.add(new PlayerItemSourceSnapshotEntry(b.m_130277_(), b.m_130238_(), b.m_130242_(), b.m_130267_()));
            }
            return new Snapshot(filterId, revision, entries);
        }
    }

    public record Page(String npcType, NpcNotorietySnapshot snapshot, NpcNotorietyPageSpec spec,
                       List<NpcNotorietyRankingEntry> ranking) {
        void write(FriendlyByteBuf b) {
            b.m_130070_(npcType);
            writeSnapshot(b, snapshot);
            b.m_130130_(spec.earnLines().size());
            for (NpcNotorietyPageSpec.Line line : spec.earnLines()) writeLine(b, line);
            b.m_130130_(spec.rarityWeights().length);
            for (int w : spec.rarityWeights()) b.m_130130_(w);
            b.m_130070_(spec.unlocksTitleKey());
            b.m_130130_(spec.unlocks().size());
            for (NpcNotorietyPageSpec.Unlock u : spec.unlocks()) {
                writeLine(b, u.label());
                b.writeBoolean(u.condition() != null);
                if (u.condition() != null) writeLine(b, u.condition());
                b.m_130130_(u.level());
            }
            b.m_130130_(ranking.size());
            for (NpcNotorietyRankingEntry r : ranking) {
                b.m_130130_(r.rank());
                b.m_130077_(r.playerId());
                b.m_130070_(r.name());
                writeSnapshot(b, r.snapshot());
            }
        }

        static Page read(FriendlyByteBuf b) {
            String npcType = b.m_130277_();
            NpcNotorietySnapshot snapshot = readSnapshot(b);
            List<NpcNotorietyPageSpec.Line> earn = new ArrayList<>();
            for (int i = b.m_130242_(); i > 0; i--) earn.add(readLine(b));
            int[] weights = new int[b.m_130242_()];
            for (int i = 0; i < weights.length; i++) weights[i] = b.m_130242_();
            String title = b.m_130277_();
            List<NpcNotorietyPageSpec.Unlock> unlocks = new ArrayList<>();
            for (int i = b.m_130242_(); i > 0; i--) {
                NpcNotorietyPageSpec.Line label = readLine(b);
                NpcNotorietyPageSpec.Line condition = b.readBoolean() ? readLine(b) : null;
                unlocks.add(new NpcNotorietyPageSpec.Unlock(label, condition, b.m_130242_()));
            }
            List<NpcNotorietyRankingEntry> ranking = new ArrayList<>();
            for (int i = b.m_130242_(); i > 0; i--) {
                int rank = b.m_130242_();
                UUID id = b.m_130259_();
                ranking.add(new NpcNotorietyRankingEntry(rank, id, b.m_130277_(), readSnapshot(b)));
            }
            return new Page(npcType, snapshot, new NpcNotorietyPageSpec(earn, weights, title, unlocks), ranking);
        }
    }

    /** Line arguments travel as their text. */
    private static void writeLine(FriendlyByteBuf b, NpcNotorietyPageSpec.Line line) {
        b.m_130070_(line.key());
        b.m_130130_(line.args().length);
        for (Object arg : line.args()) b.m_130070_(String.valueOf(arg));
    }

    private static NpcNotorietyPageSpec.Line readLine(FriendlyByteBuf b) {
        String key = b.m_130277_();
        Object[] args = new Object[b.m_130242_()];
        for (int i = 0; i < args.length; i++) args[i] = b.m_130277_();
        return NpcNotorietyPageSpec.Line.of(key, args);
    }

    private static void writeSnapshot(FriendlyByteBuf b, NpcNotorietySnapshot s) {
        b.m_130130_(s.level());
        b.m_130103_(s.progress());
        b.m_130103_(s.nextStep());
        b.m_130103_(s.total());
    }

    private static NpcNotorietySnapshot readSnapshot(FriendlyByteBuf b) {
        return new NpcNotorietySnapshot(b.m_130242_(), b.m_130258_(), b.m_130258_(), b.m_130258_());
    }
}

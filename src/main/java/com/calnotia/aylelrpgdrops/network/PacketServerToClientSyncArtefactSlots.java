/*
 * Carries the player's seven artefact slots from server to client, together with per-slot unlock
 * state and thresholds, notoriety progress, and a table of artefact rules that the client uses
 * instead of its own config. On the server, build gathers everything into a new packet and toBytes
 * writes it. On the client, the buffer constructor reads the same fields in the same order. handle
 * then publishes them as a single ClientSnapshot in a volatile static field, which
 * getClientSnapshot and getClientRule read until clearClientSnapshot resets it to null.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectGrimoires;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PacketServerToClientSyncArtefactSlots {

    /** Mirror jednej reguly artefaktu czytelna po stronie klienta. */
    public record ArtefactRule(
            int durationSeconds,
            int cooldownSeconds,
            boolean consumeOnUse,
            /** Tylko grimoire: czas kastowania; 0 dla reszty. */
            int castSeconds,
            int maxCharges,
            int rechargeSeconds,
            int bagSlots,
            int warningSeconds,
            int percentBonus,
            double amount
    ) {}

    /** Klon wszystkich siedmiu slotow + flagi otwarcia/casting/toggle + progi otwarcia (notoriety i level gracza) + postep notoriety + reguly artefaktow klienta. */
    public record ClientSnapshot(ItemStack[] stacks, boolean[] open, boolean[] casting, boolean[] toggled, int[] requiredNotoriety, int[] requiredPlayerLevel, int notorietyLevel, long notorietyPoints,
                                  long levelStartPoints, long nextLevelPoints, Map<String, ArtefactRule> rules,
                                  int revision) {}

    /**
     * handle replaces this whole object rather than mutating it, so a reader that copies the
     * reference once sees one consistent packet. Null means no packet has arrived since start or
     * since the last clear.
     */
    private static volatile ClientSnapshot clientSnapshot = null;
    /**
     * Counts packets handled on the client and becomes the revision of each new snapshot, so the
     * first packet gives revision 1. clearClientSnapshot does not reset it, so revisions keep
     * rising across clears.
     */
    private static int receivedCount = 0;
    /** Limit liczby regul czytanych z packetu. */
    private static final int MAX_RULES = 64;

    /**
     * Each per-slot array has one entry for each slot index 0 to 6, and index i of every array
     * describes the same slot.
     */
    private final ItemStack[] stacks;
    private final boolean[] open;
    private final boolean[] casting;
    private final boolean[] toggled;
    private final int[] requiredNotoriety;
    private final int[] requiredPlayerLevel;
    private final int notorietyLevel;
    private final long notorietyPoints;
    private final long levelStartPoints;
    private final long nextLevelPoints;
    private final Map<String, ArtefactRule> rules;

    private PacketServerToClientSyncArtefactSlots(ItemStack[] stacks, boolean[] open, boolean[] casting,
                                                   boolean[] toggled, int[] requiredNotoriety, int[] requiredPlayerLevel, int notorietyLevel,
                                                   long notorietyPoints, long levelStartPoints, long nextLevelPoints,
                                                   Map<String, ArtefactRule> rules) {
        this.stacks = stacks;
        this.open = open;
        this.casting = casting;
        this.toggled = toggled;
        this.requiredNotoriety = requiredNotoriety;
        this.requiredPlayerLevel = requiredPlayerLevel;
        this.notorietyLevel = notorietyLevel;
        this.notorietyPoints = notorietyPoints;
        this.levelStartPoints = levelStartPoints;
        this.nextLevelPoints = nextLevelPoints;
        this.rules = rules;
    }

    /** Server-side factory: kopiuje stacki capa, wylicza postep notoriety i buduje mape regul artefaktow. */
    public static PacketServerToClientSyncArtefactSlots build(ServerPlayer player, PlayerArtefactSlots cap) {
        // The slot count is fixed at 7 here and in the buffer constructor, which always reads
        // exactly seven slot records, so the two must change together.
        int slotCount = PlayerArtefactSlots.SLOT_COUNT;
        ItemStack[] copies = new ItemStack[slotCount];
        boolean[] open = new boolean[slotCount];
        boolean[] casting = new boolean[slotCount];
        boolean[] toggled = new boolean[slotCount];
        int[] reqNotoriety = new int[slotCount];
        int[] reqPlayerLevel = new int[slotCount];
        // Jeden odczyt leveli gracza dla calego packetu.
        int notorietyLevel = EffectArtefactSlots.readNotorietyLevel(player);
        int playerLevel = EffectArtefactSlots.readPlayerLevel(player);
        for (int i = 0; i < slotCount; i++) {
            ItemStack stored = cap.getStack(i).m_41777_();
            // Magiczny worek leci do klienta bez zawartosci, tylko do podgladu.
            if (EffectMagicBag.isMagicBag(stored)) MagicBagInventoryHelper.stripContentsForDisplay(stored);
            copies[i] = stored;
            open[i] = EffectArtefactSlots.isSlotOpen(i, notorietyLevel, playerLevel);
            casting[i] = EffectGrimoires.isCastingFromArtefactSlot(player.m_20148_(), i);
            // The toggle is looked up for whatever artefact EffectArtefactSlots.of maps the slot's
            // current stack to.
            toggled[i] = EffectArtefactBoots.isToggledOn(player, EffectArtefactSlots.of(stored));
            // Both thresholds are sent for every slot, open or not, so a locked slot still carries
            // what it needs.
            reqNotoriety[i] = JsonConfigManager.getArtefactSlotRequiredNotoriety(i);
            reqPlayerLevel[i] = EffectArtefactSlots.requiredPlayerLevelShown(i);
        }
        // Without a server, the point total falls back to 0 and NestorNotorietyData is not
        // touched.
        long points = player.m_20194_() == null
                ? 0
                : NestorNotorietyData.get(player.m_20194_()).getPoints(player.m_20148_());
        // Two cumulative totals frame the current level. For example, with a start of 100, a next
        // of 250 and 175 points, the player is halfway through the level.
        long currentLevelPoints = NestorNotorietyData.totalPointsForLevel(notorietyLevel);
        long nextPoints = NestorNotorietyData.totalPointsForLevel(notorietyLevel + 1);
        return new PacketServerToClientSyncArtefactSlots(copies, open, casting, toggled, reqNotoriety, reqPlayerLevel, notorietyLevel,
                points, currentLevelPoints, nextPoints, buildRules());
    }

    /** Buduje mape regul dla wszystkich artefaktow z ARTEFACT_IDS. */
    private static Map<String, ArtefactRule> buildRules() {
        // Ids for which ruleFor gives null are left out, so the map holds only ids that
        // EffectArtefactSlots.byId resolves. The map is rebuilt from config on every build call.
        Map<String, ArtefactRule> map = new HashMap<>();
        for (String id : EffectArtefactSlots.ARTEFACT_IDS) {
            ArtefactRule rule = ruleFor(id);
            if (rule != null) map.put(id, rule);
        }
        return map;
    }

    /**
     * Chooses, by the artefact's kind, which config values fill which fields. Any field not set
     * for a kind stays 0, and an unknown id gives null.
     */
    public static ArtefactRule ruleFor(String id) {
        EffectArtefactSlots.Artefact art = EffectArtefactSlots.byId(id);
        if (art == null) return null;
        int durationSeconds = 0, cooldownSeconds = 0, castSeconds = 0, maxCharges = 0, rechargeSeconds = 0;
        int bagSlots = 0, warningSeconds = 0, percentBonus = 0;
        double amount = 0;
        switch (art.kind()) {
            case FLIGHT -> {
                durationSeconds = JsonConfigManager.getFlightDurationSeconds(id);
                cooldownSeconds = JsonConfigManager.getItemCooldownSeconds(id);
            }
            case WATER -> {
                durationSeconds = JsonConfigManager.getWaterScaleDurationSeconds(id);
                cooldownSeconds = JsonConfigManager.getItemCooldownSeconds(id);
            }
            case BAG -> bagSlots = EffectMagicBag.getBagSlotCount(id);
            case MARK -> {
                castSeconds = JsonConfigManager.getGrimoireCastTimeSeconds(id);
                cooldownSeconds = JsonConfigManager.getGrimoireCooldownSeconds(id);
            }
            case RECALL -> {
                castSeconds = JsonConfigManager.getGrimoireCastTimeSeconds(id);
                cooldownSeconds = JsonConfigManager.getGrimoireCooldownSeconds(id);
            }
            case RATION -> {
                // Both values are clamped to at least 1, so a configured 0 or a negative value is
                // sent as 1.
                maxCharges = Math.max(1, JsonConfigManager.getEternalRationMaxCharges(id));
                rechargeSeconds = Math.max(1, JsonConfigManager.getEternalRationRechargeSeconds(id));
            }
            case TIDE_BOOTS, EMBER_BOOTS, ROCK_BOOTS, SPEED_BOOTS, SNOW_BOOTS -> {
                // Inne boots to ciagly bonus (bez cooldown/warning) - tylko bazowy walk bonus.
                if (EffectArtefactBoots.isTimedBoots(art)) {
                    durationSeconds = JsonConfigManager.getBootsDurationSeconds(id);
                    cooldownSeconds = JsonConfigManager.getItemCooldownSeconds(id);
                    warningSeconds = JsonConfigManager.getBootsWarningSeconds(id);
                }
                // Speed boots: wlasny bonus jako procent, bazowy walk bonus w amount.
                int common = (int) Math.round(JsonConfigManager.getBootsBaseWalkBonusPercent());
                // Speed boots put their own bonus in percentBonus and move the base bonus to
                // amount. All other boots put the base bonus in percentBonus.
                if (art.kind() == EffectArtefactSlots.Kind.SPEED_BOOTS) {
                    percentBonus = (int) Math.round(JsonConfigManager.getSpeedBootsWalkBonusPercent());
                    amount = common;
                } else {
                    percentBonus = common;
                }
                // Rock boots: laczna wysokosc kroku (0.6 + bonus), zaokraglona w dol do 0.01.
                if (art.kind() == EffectArtefactSlots.Kind.ROCK_BOOTS) {
                    // The 1e-6 nudge stops floating-point error from dropping a hundredth. In
                    // double, 0.6 + 0.3 is 0.8999999999999999, and times 100 that would floor to
                    // 89. With the nudge it floors to 90, giving 0.9.
                    amount = Math.floor((0.6 + JsonConfigManager.getRockBootsStepHeightBonus()) * 100.0 + 1e-6) / 100.0;
                }
            }
            // The share bonus is scaled by 100, so 0.25 is sent as 25.0.
            case COMPANION_MEDALLION, SOUL_LANTERN -> amount = JsonConfigManager.getPetXpShareBonus(id) * 100.0;
            case WISDOM_ELIXIR -> {
                amount = JsonConfigManager.getWisdomElixirXpBonusPercent();
                durationSeconds = JsonConfigManager.getWisdomElixirDurationSeconds();
            }
            case GLEANER_CANDY -> {
                amount = JsonConfigManager.getGleanerCandyXpBonusPercent();
                durationSeconds = JsonConfigManager.getGleanerCandyDurationSeconds();
            }
            case BRANN_HAMMER -> {
                amount = JsonConfigManager.getBrannHammerRepairPercent();
                durationSeconds = JsonConfigManager.getBrannHammerIntervalSeconds();
            }
            case ELYTRA -> percentBonus = EffectArtefactBoots.elytraGlideBonusPercentShown();
            default -> {
            }
        }
        // consumeOnUse is decided outside the switch, so it is set for every known kind, including
        // kinds that reach the default branch.
        return new ArtefactRule(durationSeconds, cooldownSeconds, EffectArtefactSlots.isConsumable(art),
                castSeconds, maxCharges, rechargeSeconds, bagSlots, warningSeconds, percentBonus, amount);
    }

    // ===== codec =====

    public PacketServerToClientSyncArtefactSlots(FriendlyByteBuf buf) {
        // Reads exactly seven slot records, then the notoriety values, then the rules, in the
        // order toBytes writes them. Any change on one side must be mirrored on the other.
        int n = PlayerArtefactSlots.SLOT_COUNT;
        this.stacks = new ItemStack[n];
        this.open = new boolean[n];
        this.casting = new boolean[n];
        this.toggled = new boolean[n];
        this.requiredNotoriety = new int[n];
        this.requiredPlayerLevel = new int[n];
        for (int i = 0; i < n; i++) {
            // A false flag means the sender had an empty stack and wrote no tag. A tag that is
            // present but null also decodes to the empty stack.
            boolean hasItem = buf.readBoolean();
            if (hasItem) {
                CompoundTag tag = buf.m_130260_();
                this.stacks[i] = tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
            } else {
                this.stacks[i] = ItemStack.f_41583_;
            }
            this.open[i] = buf.readBoolean();
            this.casting[i] = buf.readBoolean();
            this.toggled[i] = buf.readBoolean();
            this.requiredNotoriety[i] = buf.m_130242_();
            this.requiredPlayerLevel[i] = buf.m_130242_();
        }
        this.notorietyLevel = buf.m_130242_();
        this.notorietyPoints = buf.m_130258_();
        this.levelStartPoints = buf.m_130258_();
        this.nextLevelPoints = buf.m_130258_();
        // The count read from the buffer is capped at MAX_RULES, so at most 64 rules are decoded.
        // A count of 0 or below leaves the map empty.
        int ruleCount = Math.min(buf.m_130242_(), MAX_RULES);
        Map<String, ArtefactRule> map = new HashMap<>();
        for (int i = 0; i < ruleCount; i++) {
            String id = buf.m_130136_(64);
            int durationSeconds = buf.m_130242_();
            int cooldownSeconds = buf.m_130242_();
            boolean consume = buf.readBoolean();
            int castSeconds = buf.m_130242_();
            int maxCharges = buf.m_130242_();
            int rechargeSeconds = buf.m_130242_();
            int bagSlots = buf.m_130242_();
            int warningSeconds = buf.m_130242_();
            int percentBonus = buf.m_130242_();
            double amount = buf.readDouble();
            map.put(id, new ArtefactRule(durationSeconds, cooldownSeconds, consume, castSeconds, maxCharges,
                    rechargeSeconds, bagSlots, warningSeconds, percentBonus, amount));
        }
        this.rules = map;
    }

    /**
     * Writes each slot as a presence flag, an optional tag and its five per-slot values. Then come
     * the notoriety fields, then a rule count followed by each rule's id and ten fields in record
     * order.
     */
    public void toBytes(FriendlyByteBuf buf) {
        for (int i = 0; i < this.stacks.length; i++) {
            if (this.stacks[i].m_41619_()) {
                buf.writeBoolean(false);
            } else {
                buf.writeBoolean(true);
                CompoundTag tag = new CompoundTag();
                this.stacks[i].m_41739_(tag);
                buf.m_130079_(tag);
            }
            buf.writeBoolean(this.open[i]);
            buf.writeBoolean(this.casting[i]);
            buf.writeBoolean(this.toggled[i]);
            buf.m_130130_(this.requiredNotoriety[i]);
            buf.m_130130_(this.requiredPlayerLevel[i]);
        }
        buf.m_130130_(this.notorietyLevel);
        buf.m_130103_(this.notorietyPoints);
        buf.m_130103_(this.levelStartPoints);
        buf.m_130103_(this.nextLevelPoints);

        buf.m_130130_(this.rules.size());
        for (Map.Entry<String, ArtefactRule> e : this.rules.entrySet()) {
            ArtefactRule r = e.getValue();
            buf.m_130072_(e.getKey(), 64);
            buf.m_130130_(r.durationSeconds());
            buf.m_130130_(r.cooldownSeconds());
            buf.writeBoolean(r.consumeOnUse());
            buf.m_130130_(r.castSeconds());
            buf.m_130130_(r.maxCharges());
            buf.m_130130_(r.rechargeSeconds());
            buf.m_130130_(r.bagSlots());
            buf.m_130130_(r.warningSeconds());
            buf.m_130130_(r.percentBonus());
            buf.writeDouble(r.amount());
        }
    }

    /**
     * Queues the snapshot swap on the context's work queue and marks the packet handled at once,
     * so the update runs on the game thread rather than on the network thread.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            receivedCount++;
            // Snapshot zawsze nowa instancja z kolejnym numerem rewizji.
            clientSnapshot = new ClientSnapshot(stacks, open, casting, toggled, requiredNotoriety, requiredPlayerLevel, notorietyLevel, notorietyPoints,
                    levelStartPoints, nextLevelPoints, Map.copyOf(rules), receivedCount);
        });
        ctx.get().setPacketHandled(true);
    }

    public static ClientSnapshot getClientSnapshot() { return clientSnapshot; }

    /** Reguly artefaktu po stronie klienta (null gdy pakiet jeszcze nie przyszedl). */
    public static ArtefactRule getClientRule(String artefactId) {
        // The field is read once into a local, so a clear between the null check and the lookup
        // cannot cause a null dereference.
        ClientSnapshot s = clientSnapshot;
        return s == null ? null : s.rules().get(artefactId);
    }

    /** Wyzeruj lokalny snapshot. */
    public static void clearClientSnapshot() { clientSnapshot = null; }
}

/*
 * Maps artefact items to an id and a Kind, decides whether a player may use or change an artefact
 * slot, and moves stacks between the player inventory and the slot capability. Lookups go through
 * a lazily built identity map keyed by Item. equip, empty and activate each fetch the capability
 * and check the slot before changing stacks, then end with a client sync; equip and empty also
 * refresh the boots first. A per-player tick map throttles activations and is cleared on logout,
 * and two event handlers keep the vanilla elytra out of the chest slot so it only works from an
 * artefact slot.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * The 7-slot artefact system — the routing table (item to artefact id to effect),
 * the activation policy (level + notoriety gates, anti-spam) and the slot operations
 * (equip from inventory, empty back to inventory).
 */
@Mod.EventBusSubscriber
public final class EffectArtefactSlots {

    /**
     * Groups artefacts by the effect handler they are routed to; several ids share one kind (three
     * feathers are FLIGHT, each boot variant reuses its base boots' kind), and activate,
     * isSlotBusy and isConsumable all switch on it.
     */
    public enum Kind { FLIGHT, WATER, BAG, MARK, RECALL, GAIA, RATION, LIFE_SOUL,
                       TIDE_BOOTS, EMBER_BOOTS, ROCK_BOOTS, SPEED_BOOTS, NIGHT_EYE,
                       SNOW_BOOTS, COMPANION_MEDALLION, SOUL_LANTERN, WISDOM_ELIXIR, BRANN_HAMMER,
                       GLEANER_CANDY, ELYTRA }

    /**
     * One routing entry: the id is what effect handlers and the synced rules are keyed by, the
     * kind picks the handler, the item is the map key.
     */
    public record Artefact(String id, Kind kind, Item item) {}

    /**
     * Holds the same 32 ids that byItem registers, in the same order; List.of makes it immutable.
     */
    public static final List<String> ARTEFACT_IDS = List.of(
        "angel_feather", "seraphin_feather", "michael_feather",
        "mermaid_scale", "naga_scale", "leviathan_scale",
        "adventurer_bag", "small_magic_bag", "medium_magic_bag", "large_magic_bag",
        "mark_grimoire", "recall_grimoire", "gaia_fragment", "eternal_ration", "life_soul",
        "tide_boots", "ember_boots", "rock_boots", "speed_boots", "night_eye",
        "snow_boots", "companion_medallion", "soul_lantern", "wisdom_elixir", "brann_hammer",
        "ysmeria_boots", "pyrelle_boots", "orvald_boots", "hjalmar_boots", "faelan_boots",
        "gleaner_candy", "elytra");

    /** Minimum ticks between two accepted activations of any artefact by the same player. */
    private static final long MIN_TICKS_BETWEEN_ACTIVATIONS = 4;
    /**
     * Player UUID to the game tick of the last attempt that passed the throttle; concurrent
     * because it is static and shared by every player.
     */
    private static final Map<UUID, Long> LAST_ACTIVATION_TICK = new ConcurrentHashMap<>();

    /**
     * Null until the first lookup, then the finished map; volatile so a fully built map is what
     * other threads see.
     */
    private static volatile Map<Item, Artefact> byItem = null;

    private EffectArtefactSlots() {}

    /**
     * Built on first use, after which every call returns the cached map. If two threads race here
     * both build identical maps and the last write wins, so callers still get the same entries.
     */
    private static Map<Item, Artefact> byItem() {
        Map<Item, Artefact> map = byItem;
        if (map != null) return map;
        Map<Item, Artefact> built = new IdentityHashMap<>();
        put(built, "angel_feather", Kind.FLIGHT, ModItems.ANGEL_FEATHER.get());
        put(built, "seraphin_feather", Kind.FLIGHT, ModItems.SERAPHIN_FEATHER.get());
        put(built, "michael_feather", Kind.FLIGHT, ModItems.MICHAEL_FEATHER.get());
        put(built, "mermaid_scale", Kind.WATER, ModItems.MERMAID_SCALE.get());
        put(built, "naga_scale", Kind.WATER, ModItems.NAGA_SCALE.get());
        put(built, "leviathan_scale", Kind.WATER, ModItems.LEVIATHAN_SCALE.get());
        put(built, "adventurer_bag", Kind.BAG, ModItems.ADVENTURER_BAG.get());
        put(built, "small_magic_bag", Kind.BAG, ModItems.SMALL_MAGIC_BAG.get());
        put(built, "medium_magic_bag", Kind.BAG, ModItems.MEDIUM_MAGIC_BAG.get());
        put(built, "large_magic_bag", Kind.BAG, ModItems.LARGE_MAGIC_BAG.get());
        put(built, "mark_grimoire", Kind.MARK, ModItems.MARK_GRIMOIRE.get());
        put(built, "recall_grimoire", Kind.RECALL, ModItems.RECALL_GRIMOIRE.get());
        put(built, "gaia_fragment", Kind.GAIA, ModItems.GAIA_FRAGMENT.get());
        put(built, "eternal_ration", Kind.RATION, ModItems.ETERNAL_RATION.get());
        put(built, "life_soul", Kind.LIFE_SOUL, ModItems.LIFE_SOUL.get());
        put(built, "tide_boots", Kind.TIDE_BOOTS, ModItems.TIDE_BOOTS.get());
        put(built, "ember_boots", Kind.EMBER_BOOTS, ModItems.EMBER_BOOTS.get());
        put(built, "rock_boots", Kind.ROCK_BOOTS, ModItems.ROCK_BOOTS.get());
        put(built, "speed_boots", Kind.SPEED_BOOTS, ModItems.SPEED_BOOTS.get());
        put(built, "night_eye", Kind.NIGHT_EYE, ModItems.NIGHT_EYE.get());
        put(built, "snow_boots", Kind.SNOW_BOOTS, ModItems.SNOW_BOOTS.get());
        put(built, "companion_medallion", Kind.COMPANION_MEDALLION, ModItems.COMPANION_MEDALLION.get());
        put(built, "soul_lantern", Kind.SOUL_LANTERN, ModItems.SOUL_LANTERN.get());
        put(built, "wisdom_elixir", Kind.WISDOM_ELIXIR, ModItems.WISDOM_ELIXIR.get());
        // IdentityHashMap compares Item keys by reference, matching how a stack's item is looked
        // up in of.
        put(built, "brann_hammer", Kind.BRANN_HAMMER, ModItems.BRANN_HAMMER.get());
        // Boot variants share the kinds of the base boots.
        put(built, "ysmeria_boots", Kind.TIDE_BOOTS, ModItems.YSMERIA_BOOTS.get());
        put(built, "pyrelle_boots", Kind.EMBER_BOOTS, ModItems.PYRELLE_BOOTS.get());
        put(built, "orvald_boots", Kind.ROCK_BOOTS, ModItems.ORVALD_BOOTS.get());
        put(built, "hjalmar_boots", Kind.SNOW_BOOTS, ModItems.HJALMAR_BOOTS.get());
        put(built, "faelan_boots", Kind.SPEED_BOOTS, ModItems.FAELAN_BOOTS.get());
        put(built, "gleaner_candy", Kind.GLEANER_CANDY, ModItems.GLEANER_CANDY.get());
        // The vanilla elytra item, the same f_42741_ field the two elytra handlers test against.
        put(built, "elytra", Kind.ELYTRA, Items.f_42741_);
        byItem = built;
        return built;
    }

    private static void put(Map<Item, Artefact> map, String id, Kind kind, Item item) {
        // A second put for the same Item would replace the earlier entry, so each item routes to
        // exactly one artefact.
        map.put(item, new Artefact(id, kind, item));
    }

    /** The artefact a stack is worth, or null when it is no artefact. */
    public static Artefact of(ItemStack stack) {
        // Null or m_41619_ stacks return null before the map is built or read.
        if (stack == null || stack.m_41619_()) return null;
        return byItem().get(stack.m_41720_());
    }

    /** The artefact registered under this id, or null. */
    public static Artefact byId(String id) {
        // Linear scan over up to 32 entries; an unknown or null id never matches, since
        // equals(null) is false, and returns null.
        for (Artefact a : byItem().values()) {
            if (a.id().equals(id)) return a;
        }
        return null;
    }

    public static boolean isArtefact(ItemStack stack) {
        return of(stack) != null;
    }

    /** Whether activation from the slot consumes the artefact item. */
    public static boolean isConsumable(Artefact artefact) {
        // FLIGHT, WATER and GAIA read a per-id setting from the config, the elixir and the candy
        // are always consumed, every other kind never is.
        if (artefact == null) return false;
        return switch (artefact.kind()) {
            case FLIGHT -> JsonConfigManager.getConsumeOnUse(artefact.id());
            case WATER -> JsonConfigManager.getWaterScaleConsumeOnUse(artefact.id());
            case GAIA -> JsonConfigManager.getGaiaFragmentConsumeOnUse(artefact.id());
            case WISDOM_ELIXIR -> true;
            case GLEANER_CANDY -> true;
            default -> false;
        };
    }

    /**
     * Common refusal for right-clicking an artefact directly: the effect is used from the artefact
     * slots. On the server a gold hotbar reminder goes out, on the client it is a silent refusal.
     */
    public static InteractionResultHolder<ItemStack> refuseRightClick(
            Level level, Player player,
            InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The message is sent only when f_46443_ is false and the player is a ServerPlayer; either
        // way the stack comes back inside the m_19100_ result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            sendUseFromGrimoireMessage(serverPlayer);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    public static void sendUseFromGrimoireMessage(ServerPlayer player) {
        // One translation key is shared by every artefact refusal, whatever the item.
        player.m_5661_(Component.m_237115_(
            "message.aylelrpgdrops.artefact.use_from_grimoire").m_130940_(ChatFormatting.GOLD), true);
    }

    /** Probed once — an absent CalnotiaRPG must never throw per activation. */
    private static final boolean LEVELING_LOADED =
        ModList.get() != null
            && ModList.get().isLoaded("aylelrpgleveling");

    /**
     * @return the player level, or -1 when CalnotiaRPG is absent or its API fails: no level gate
     * then.
     */
    public static int readPlayerLevel(ServerPlayer player) {
        // The flag was probed once at class load, so an absent mod costs one boolean check here.
        if (!LEVELING_LOADED) return -1;
        try {
            return CalnotiaRPGAPI.getPlayerLevel(player);
        } catch (Throwable tooOld) {
            return -1;
        }
    }

    /** The Nestor notoriety level of the player; 0 without a server. */
    public static int readNotorietyLevel(ServerPlayer player) {
        // Points stored per UUID in the server-wide NestorNotorietyData are turned into a level by
        // levelForPoints.
        if (player.m_20194_() == null) return 0;
        return NestorNotorietyData.levelForPoints(
            NestorNotorietyData.get(player.m_20194_())
                .getPoints(player.m_20148_()));
    }

    /** The configured level gate of a slot, for the GUI lock display; 0 without CalnotiaRPG. */
    public static int requiredPlayerLevelShown(int slot) {
        // Shows 0 when CalnotiaRPG is absent, matching isSlotOpen, which lifts the level gate when
        // readPlayerLevel returns -1.
        return LEVELING_LOADED ? JsonConfigManager.getArtefactSlotRequiredPlayerLevel(slot) : 0;
    }

    /**
     * Whether a slot is open for the given notoriety and player levels. The level gate is lifted
     * when no level can be read (negative player level).
     */
    public static boolean isSlotOpen(int slot, int notorietyLevel, int playerLevel) {
        // Both gates must pass. Example: a slot needing notoriety 2 and level 10 opens for
        // notoriety 2 at level -1 or 12, but not at level 9 or with notoriety 1.
        if (!PlayerArtefactSlots.isValidSlot(slot)) return false;
        if (notorietyLevel < JsonConfigManager.getArtefactSlotRequiredNotoriety(slot)) return false;
        return playerLevel < 0 || playerLevel >= JsonConfigManager.getArtefactSlotRequiredPlayerLevel(slot);
    }

    public static boolean isSlotOpen(ServerPlayer player, int slot) {
        return isSlotOpen(slot, readNotorietyLevel(player), readPlayerLevel(player));
    }

    /** Whether the effect behind the slot is currently running. */
    public static boolean isSlotBusy(ServerPlayer player, int slot) {
        // A player without the capability, or an empty or non-artefact slot, is never busy.
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return false;
        ItemStack stack = slots.getStack(slot);
        Artefact artefact = of(stack);
        if (artefact == null) return false;
        return switch (artefact.kind()) {
            // Busy only if the running flight came from this very artefact id, so an idle feather
            // in another slot can still be moved.
            case FLIGHT -> EffectFlightFeather.isFlightActive(player)
                && artefact.id().equals(EffectFlightFeather.getActiveFlightSource(player));
            case WATER -> EffectWaterScales.isWaterScaleActive(player)
                && artefact.id().equals(EffectWaterScales.getActiveWaterScaleSource(player));
            case MARK, RECALL -> EffectGrimoires.isCastingFromArtefactSlot(player.m_20148_(), slot);
            // Keyed by the bag's own unique id, not by the slot index.
            case BAG -> MagicBagInventoryHelper.isBagOpen(MagicBagInventoryHelper.getBagUniqueId(stack));
            case LIFE_SOUL -> EffectLifeSoul.isWaitingForConfirmation(player);
            // EMBER_BOOTS is the only boots kind checked here; other boots and passive kinds fall
            // to default and are never busy.
            case EMBER_BOOTS -> EffectArtefactBoots.isActingFrom(player, artefact);
            case ELYTRA -> player.m_21255_();
            default -> false;
        };
    }

    /**
     * Moves one artefact stack from the player inventory into an artefact slot; a slot already
     * holding an artefact swaps back to the inventory slot. Invalid slots and non-artefacts are
     * ignored silently; locked or busy target slots get a red message.
     */
    public static void equip(ServerPlayer player, int artefactSlot, int inventorySlot) {
        // Checks run in order: capability and slot index, inventory index, artefact type (all
        // silent), then the lock and busy gates, which send a red message.
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null || !PlayerArtefactSlots.isValidSlot(artefactSlot)) return;
        var items = player.m_150109_().f_35974_;
        // Bounds are checked against the f_35974_ list itself.
        if (inventorySlot < 0 || inventorySlot >= items.size()) return;
        ItemStack candidate = items.get(inventorySlot);
        if (!isArtefact(candidate)) return;
        if (!isSlotOpen(player, artefactSlot)) {
            sendRed(player, "message.aylelrpgdrops.artefact.slot_locked");
            return;
        }
        if (isSlotBusy(player, artefactSlot)) {
            sendRed(player, "message.aylelrpgdrops.artefact.slot_busy");
            return;
        }
        // Both copies are taken before either side is written, so setting the inventory slot
        // cannot affect the stack about to enter the artefact slot.
        ItemStack incoming = candidate.m_41777_();
        ItemStack outgoing = slots.getStack(artefactSlot).m_41777_();
        // A swap: whatever the artefact slot held goes to the inventory slot the candidate came
        // from, or f_41583_ when the slot was empty.
        items.set(inventorySlot, outgoing.m_41619_() ? ItemStack.f_41583_ : outgoing);
        slots.setStack(artefactSlot, incoming);
        player.m_150109_().m_6596_();
        // Boots are refreshed after the swap so boot effects follow what is now equipped; the sync
        // comes last so the client sees the final state.
        EffectArtefactBoots.refresh(player);
        PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
    }

    /** Moves the artefact back into the player inventory; what does not fit stays in the slot. */
    public static void empty(ServerPlayer player, int artefactSlot) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        // Nothing to do without a capability or without a stack in the slot.
        if (slots == null || !slots.hasStack(artefactSlot)) return;
        if (isSlotBusy(player, artefactSlot)) {
            sendRed(player, "message.aylelrpgdrops.artefact.slot_busy");
            return;
        }
        ItemStack returned = slots.getStack(artefactSlot).m_41777_();
        // The add call reports whether everything fit; any part left in returned goes back into
        // the artefact slot on the next line.
        boolean all = player.m_150109_().m_36054_(returned);
        slots.setStack(artefactSlot, returned.m_41619_() ? ItemStack.f_41583_ : returned);
        player.m_150109_().m_6596_();
        // The partial move is kept and the player is only told the inventory is full; boots and
        // client are still refreshed because the slot may have changed.
        if (!all) sendRed(player, "message.aylelrpgdrops.artefact.inventory_full");
        EffectArtefactBoots.refresh(player);
        PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
    }

    /**
     * Triggers the effect behind an equipped artefact, after the anti-spam and slot unlock gates.
     */
    public static void activate(ServerPlayer player, int artefactSlot) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null || !PlayerArtefactSlots.isValidSlot(artefactSlot)) return;
        ItemStack stack = slots.getStack(artefactSlot);
        Artefact artefact = of(stack);
        if (artefact == null) return;
        // Game time of the player's current level.
        long now = player.m_9236_().m_46467_();
        Long last = LAST_ACTIVATION_TICK.get(player.m_20148_());
        // A press is dropped when fewer than 4 ticks have passed: last 100, now 103 gives 3 and is
        // ignored, now 104 gives 4 and goes through. A negative difference, with the stored tick
        // ahead of now, does not block.
        if (last != null && now - last >= 0 && now - last < MIN_TICKS_BETWEEN_ACTIVATIONS) return;
        // The tick is stored before the lock check, so a refused attempt on a locked slot also
        // starts a new 4-tick window, shared by all slots of that player.
        LAST_ACTIVATION_TICK.put(player.m_20148_(), now);
        if (!isSlotOpen(player, artefactSlot)) {
            sendRed(player, "message.aylelrpgdrops.artefact.slot_locked");
            return;
        }
        // Each kind goes to its own handler; handlers get either the live stack or the slot index,
        // depending on whether they need to track the slot.
        switch (artefact.kind()) {
            case FLIGHT -> EffectFlightFeather.activateFromArtefactSlot(player, stack, artefact.id());
            case WATER -> EffectWaterScales.activateFromArtefactSlot(player, stack, artefact.id());
            case GAIA -> EffectGaiaFragment.throwFromArtefactSlot(player, stack);
            case WISDOM_ELIXIR -> EffectProgressArtefacts.drinkElixir(player, stack);
            case GLEANER_CANDY -> EffectProgressArtefacts.eatGleanerCandy(player, stack);
            case MARK -> EffectGrimoires.startMarkFromArtefactSlot(player, artefactSlot);
            case RECALL -> EffectGrimoires.startRecallFromArtefactSlot(player, artefactSlot);
            case BAG -> EffectMagicBag.openBagFromArtefactSlot(player, artefactSlot);
            // LIFE_SOUL has no active use here and only shows a gold notice.
            case LIFE_SOUL -> player.m_5661_(Component
                .m_237115_("message.aylelrpgdrops.artefact.life_soul_passive").m_130940_(ChatFormatting.GOLD), true);
            case EMBER_BOOTS, TIDE_BOOTS, ROCK_BOOTS, SPEED_BOOTS, SNOW_BOOTS ->
                EffectArtefactBoots.onBootsKey(player, artefact);
            // These kinds only get the shared passive notice.
            case ELYTRA, COMPANION_MEDALLION, SOUL_LANTERN, BRANN_HAMMER -> // passive artefacts
                player.m_5661_(Component
                    .m_237115_("message.aylelrpgdrops.artefact.boots_passive").m_130940_(ChatFormatting.GOLD), true);
            case RATION -> EffectEternalRation.useChargeFromArtefactSlot(player, stack);
            case NIGHT_EYE -> EffectArtefactBoots.toggleNightEye(player);
            default -> {}
        }
        // Runs after every routed kind, even the no-op default, so any change a handler made to
        // the stack reaches the client.
        slots.markDirty();
        PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
    }

    /** Shrinks the first equipped artefact matching by count; false when none matches. */
    public static boolean shrinkFirstEquipped(ServerPlayer player,
                                              Predicate<ItemStack> match, int count) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return false;
        // Scans a fixed 7 slots from index 0; only the first match is changed, by count, even if
        // later slots also match.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            ItemStack stack = slots.getStack(i);
            if (!stack.m_41619_() && match.test(stack)) {
                // m_41774_ is called on the stack returned by getStack; the capability is then
                // marked dirty and synced.
                stack.m_41774_(count);
                slots.markDirty();
                PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
                return true;
            }
        }
        return false;
    }

    /** The artefact stack sitting in a specific slot, or empty. */
    public static ItemStack findEquippedInSlot(Player player, int slot) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        // No slot check happens here; the index is handed straight to getStack.
        return slots == null ? ItemStack.f_41583_ : slots.getStack(slot);
    }

    /** The stack equipped in the first matching artefact slot, or empty. */
    public static ItemStack findEquipped(Player player, Predicate<ItemStack> match) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return ItemStack.f_41583_;
        // Same fixed 7-slot scan; the stack is returned as getStack gave it, without a copy being
        // made here.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            ItemStack stack = slots.getStack(i);
            if (!stack.m_41619_() && match.test(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    /** Whether any artefact slot holds this item. */
    public static boolean hasEquipped(Player player, Item item) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return false;
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            // Empty slots are tested too; the test is by Item only, ignoring the rest of the
            // stack.
            if (slots.getStack(i).m_150930_(item)) return true;
        }
        return false;
    }

    /** The rule of an artefact as synced by the server, the local rule as fallback. */
    public static PacketServerToClientSyncArtefactSlots.ArtefactRule displayRule(String artefactId) {
        // The rule synced from the server wins; ruleFor is only used when no synced rule exists
        // for this id.
        PacketServerToClientSyncArtefactSlots.ArtefactRule server =
            PacketServerToClientSyncArtefactSlots.getClientRule(artefactId);
        return server != null ? server : PacketServerToClientSyncArtefactSlots.ruleFor(artefactId);
    }

    /** The artefact timer formatted for display. */
    public static String displayDuration(String artefactId) {
        PacketServerToClientSyncArtefactSlots.ArtefactRule rule = displayRule(artefactId);
        // An id with no rule anywhere is formatted as a duration of 0 seconds.
        return PlayerItemRealTimeCooldownManager.formatDurationShort(rule == null ? 0L : rule.durationSeconds());
    }

    private static void sendRed(ServerPlayer player, String key) {
        // Red is used for refusals from equip, empty and activate.
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
    }

    /**
     * The elytra is used from the artefact slots only: an elytra put into the chest slot is moved
     * back into the inventory, or dropped when the inventory is full.
     */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only chest changes to an elytra are handled; other slots and items return at once.
        if (event.getSlot() != EquipmentSlot.CHEST) return;
        if (!event.getTo().m_150930_(Items.f_42741_)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Recheck the live chest slot.
        ItemStack worn = player.m_6844_(EquipmentSlot.CHEST);
        // Rechecked against the live slot so an elytra already gone from the chest is not handled
        // twice.
        if (!worn.m_150930_(Items.f_42741_)) return;
        ItemStack moved = worn.m_41777_();
        // The chest is cleared before the add, so a failed add cannot leave two elytras around.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        if (!player.m_150109_().m_36054_(moved) && !moved.m_41619_()) {
            // Only what the inventory could not take is dropped, and nothing is dropped once the
            // copy is used up.
            player.m_36176_(moved, false);
        }
        player.m_150109_().m_6596_();
        sendElytraChestRefused(player);
    }

    /** Right-clicking an elytra in hand would equip it to the chest — refuse that too. */
    @SubscribeEvent
    public static void onRightClickElytra(PlayerInteractEvent.RightClickItem event) {
        // Cancelled on both sides so the use fails everywhere; only the server side sends the
        // message.
        if (!event.getItemStack().m_150930_(Items.f_42741_)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        if (event.getEntity() instanceof ServerPlayer player) {
            sendElytraChestRefused(player);
        }
    }

    /**
     * Shared by both elytra handlers so the equip and the right-click refusal give the same gold
     * notice.
     */
    private static void sendElytraChestRefused(ServerPlayer player) {
        player.m_5661_(Component
            .m_237115_("message.aylelrpgdrops.artefact.elytra_chest_refused")
            .m_130940_(ChatFormatting.GOLD), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the throttle entry so the map holds only players who have pressed since they
        // last logged in.
        LAST_ACTIVATION_TICK.remove(event.getEntity().m_20148_());
    }
}

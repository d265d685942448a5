/*
 * Implements the item side of a collector pet: every per-pet field lives in one compound under the
 * stack's root NBT, and the Tier, Level, XP, name, inventory and sort settings are all read from
 * and written to it. Mutators and plain getters go through getPetData, which first fills any
 * missing field with a default; display readers go through getPetDataIfExists, which never writes.
 * Tier caps Level, XP rolls Level up along a power curve, and Level opens storage slots up to the
 * rows the Tier unlocks. Display variants prefer values the server synced to the client and
 * otherwise fall back to the local JsonConfigManager config. Tooltip translation keys are built
 * from the description id and cached per item instance.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncCollectorPetStats;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Base item class for collector pets.
 *
 * <p>Subclasses declare their rarity, entity type, item-config id, defaults and
 * {@link MovementKind} via the protected constructor.</p>
 * The base handles NBT persistence, configurable stats, the level / tier / slot
 * progression, the 150-slot storage inventory and the shared tooltip layout.
 */
public abstract class AbstractCollectorPetItem extends Item implements TooltipStyle.RarityStyledItem, CollectorPetBehavior {
    /**
     * Key of the compound under the stack's root tag that holds every other *_TAG field below;
     * nothing here writes pet fields at the root level.
     */
    private static final String COLLECTOR_PET_DATA_TAG = "CollectorPetData";
    private static final String PET_UUID_TAG = "PetUUID";
    private static final String PET_NAME_TAG = "PetName";
    private static final String HAS_CUSTOM_NAME_TAG = "HasCustomName";
    private static final String PET_TYPE_TAG = "PetType";
    private static final String COLLECTED_COUNT_TAG = "CollectedCount";
    private static final String ACTIVE_TAG = "Active";
    private static final String INITIAL_NAMING_DONE_TAG = "InitialNamingDone";
    private static final String TIER_TAG = "Tier";
    private static final String LEVEL_TAG = "Level";
    private static final String XP_TAG = "Xp";
    /**
     * Marker that makes applyCollectedCountBackfill run at most once per stack.
     */
    private static final String XP_BACKFILL_DONE_TAG = "XpBackfillDone";
    private static final String LAST_MASTER_UUID_TAG = "LastMasterUUID";
    private static final String LAST_MASTER_NAME_TAG = "LastMasterName";

    /**
     * Stored as given by the subclass and only returned by getMovementKind in this class.
     */
    public enum MovementKind { GROUND, FLYING, AQUA, HYBRID }

    /**
     * Prints at most two decimals and drops trailing zeros, so 2.5 becomes "2.5", 3.0 becomes "3"
     * and 1.234 becomes "1.23".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

    private final TooltipStyle.Rarity rarity;
    private final String itemConfigId;
    private final String defaultPetType;
    private final String defaultPetName;
    private final double defaultPickupRadius;
    private final double defaultMoveSpeed;
    private final MovementKind movementKind;
    private final Supplier<? extends EntityType<?>> entityTypeSupplier;
    /**
     * Precomputed once, zero-padded to three digits: 7 becomes "#007", while 1234 keeps all four
     * digits as "#1234".
     */
    private final String formattedCollectionNumber;

    /**
     * Lazily filled caches. A second build yields equal content, so they are only filled on first
     * use and never cleared.
     */
    private String tooltipBase;
    private List<Component> cachedRpLines;
    private List<Component> cachedEffectLines;

    protected AbstractCollectorPetItem(
            Item.Properties properties,
            int collectionNumber,
            TooltipStyle.Rarity rarity,
            String itemConfigId,
            String defaultPetType,
            String defaultPetName,
            double defaultPickupRadius,
            double defaultMoveSpeed,
            MovementKind movementKind,
            Supplier<? extends EntityType<?>> entityTypeSupplier
    ) {
        super(properties);
        this.rarity = rarity;
        this.itemConfigId = itemConfigId;
        this.defaultPetType = defaultPetType;
        this.defaultPetName = defaultPetName;
        this.defaultPickupRadius = defaultPickupRadius;
        this.defaultMoveSpeed = defaultMoveSpeed;
        this.movementKind = movementKind;
        this.entityTypeSupplier = entityTypeSupplier;
        // Subclass defaults are kept here as fallbacks; the live radius and speed come from config
        // lookups keyed by itemConfigId.
        this.formattedCollectionNumber = String.format("#%03d", collectionNumber);
    }

    /** Number of RP story lines under {@code tooltip.rp.*}. Override if a pet differs. */
    protected int getRpLineCount() {
        return 6;
    }

    /** Number of gameplay-effect lines under {@code tooltip.effect.*}. */
    protected int getEffectLineCount() {
        return 4;
    }

    @Override
    public TooltipStyle.Rarity getRarity() {
        return this.rarity;
    }

    /**
     * The name is the translated description id plus " +" and the tier, in the rarity colour and
     * bold. Tier 3 shows as "<name> +3".
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        // The " +N" suffix shows the pet's tier.
        return Component.m_237115_(this.m_5524_())
                .m_130946_(" +" + this.getTier(stack))
                .m_130944_(this.getRarity().getColor(), ChatFormatting.BOLD);
    }

    public MovementKind getMovementKind() {
        return this.movementKind;
    }

    /**
     * The supplier is resolved only when an entity is spawned, so the entity type does not have to
     * exist when the item is constructed; the created entity may be null.
     */
    @Nullable
    public Entity createCollectorEntity(ServerLevel level) {
        return this.entityTypeSupplier.get().m_20615_(level);
    }

    public String getItemConfigId() {
        return this.itemConfigId;
    }

    public String getDefaultPetType() {
        return this.defaultPetType;
    }

    public String getDefaultPetName() {
        return this.defaultPetName;
    }

    public double getDefaultPickupRadius() {
        return this.defaultPickupRadius;
    }

    public double getDefaultMoveSpeed() {
        return this.defaultMoveSpeed;
    }

    public double getConfiguredPickupRadius() {
        // The config value for this pet's id, falling back to the subclass default when the config
        // has none.
        return JsonConfigManager.getCollectorPetPickupRadius(this.getItemConfigId(), this.getDefaultPickupRadius());
    }

    public double getConfiguredMoveSpeed() {
        return JsonConfigManager.getCollectorPetMoveSpeed(this.getItemConfigId(), this.getDefaultMoveSpeed());
    }

    public double getDisplayPickupRadius() {
        // Non-null stats from the server sync win, so the client tooltip shows the server's
        // numbers; otherwise the local config is used.
        var fromServer = PacketServerToClientSyncCollectorPetStats.getClientStats(this.getItemConfigId());
        return fromServer != null ? fromServer.pickupRadius() : this.getConfiguredPickupRadius();
    }

    public double getDisplayMoveSpeed() {
        var fromServer = PacketServerToClientSyncCollectorPetStats.getClientStats(this.getItemConfigId());
        return fromServer != null ? fromServer.moveSpeed() : this.getConfiguredMoveSpeed();
    }

    private CompoundTag getOrCreatePetData(ItemStack stack) {
        CompoundTag rootTag = stack.m_41784_();
        // Type id 10 is the NBT compound type, so a key holding another tag type is also replaced
        // by a fresh empty compound.
        if (!rootTag.m_128425_(COLLECTOR_PET_DATA_TAG, 10)) {
            CompoundTag newPetTag = new CompoundTag();
            rootTag.m_128365_(COLLECTOR_PET_DATA_TAG, newPetTag);
            return newPetTag;
        }
        return rootTag.m_128469_(COLLECTOR_PET_DATA_TAG);
    }

    @Override
    public void initializePetData(ItemStack stack) {
        // Only missing or wrongly typed fields are written, so repeat calls keep existing values.
        // A new random UUID is only assigned when none exists, and Tier and Level start at 1.
        CompoundTag petTag = this.getOrCreatePetData(stack);

        // Checks only for a stored UUID; the type-id checks below use 8 for string, 1 for
        // byte/boolean, 3 for int and 4 for long.
        if (!petTag.m_128403_(PET_UUID_TAG)) {
            petTag.m_128362_(PET_UUID_TAG, UUID.randomUUID());
        }
        if (!petTag.m_128425_(PET_NAME_TAG, 8)) {
            petTag.m_128359_(PET_NAME_TAG, this.getDefaultPetName());
        }
        if (!petTag.m_128425_(HAS_CUSTOM_NAME_TAG, 1)) {
            petTag.m_128379_(HAS_CUSTOM_NAME_TAG, false);
        }
        if (!petTag.m_128425_(PET_TYPE_TAG, 8)) {
            petTag.m_128359_(PET_TYPE_TAG, this.getDefaultPetType());
        }
        if (!petTag.m_128425_(COLLECTED_COUNT_TAG, 3)) {
            petTag.m_128405_(COLLECTED_COUNT_TAG, 0);
        }
        if (!petTag.m_128425_(ACTIVE_TAG, 1)) {
            petTag.m_128379_(ACTIVE_TAG, false);
        }
        if (!petTag.m_128425_(INITIAL_NAMING_DONE_TAG, 1)) {
            petTag.m_128379_(INITIAL_NAMING_DONE_TAG, false);
        }
        if (!petTag.m_128425_(TIER_TAG, 3)) {
            petTag.m_128405_(TIER_TAG, 1);
        }
        if (!petTag.m_128425_(LEVEL_TAG, 3)) {
            petTag.m_128405_(LEVEL_TAG, 1);
        }
        if (!petTag.m_128425_(XP_TAG, 4)) {
            petTag.m_128356_(XP_TAG, 0L);
        }
    }

    private CompoundTag getPetData(ItemStack stack) {
        // Every getter built on this can write default fields into the stack, so it is used only
        // by the non-display accessors.
        this.initializePetData(stack);
        return this.getOrCreatePetData(stack);
    }

    @Override
    public UUID getPetUUID(ItemStack stack) {
        return this.getPetData(stack).m_128342_(PET_UUID_TAG);
    }

    @Override
    public String getPetName(ItemStack stack) {
        String storedName = this.getPetData(stack).m_128461_(PET_NAME_TAG);
        // A blank stored name falls back to the default, even after initializePetData has run.
        if (storedName == null || storedName.trim().isEmpty()) {
            return this.getDefaultPetName();
        }
        return storedName;
    }

    public boolean isInitialNamingDone(ItemStack stack) {
        return this.getPetData(stack).m_128471_(INITIAL_NAMING_DONE_TAG);
    }

    @Override
    public void setInitialNamingDone(ItemStack stack, boolean done) {
        this.getPetData(stack).m_128379_(INITIAL_NAMING_DONE_TAG, done);
    }

    @Override
    public boolean canChooseInitialName(ItemStack stack) {
        return !this.isInitialNamingDone(stack);
    }

    @Override
    public void setPetName(ItemStack stack, String newName, boolean hasCustomName) {
        CompoundTag petTag = this.getPetData(stack);
        // Null or blank input stores the default name; other input is stored trimmed. The
        // custom-name flag is saved as passed, even when the default replaced the input.
        String finalName = (newName == null || newName.trim().isEmpty())
                ? this.getDefaultPetName()
                : newName.trim();
        petTag.m_128359_(PET_NAME_TAG, finalName);
        petTag.m_128379_(HAS_CUSTOM_NAME_TAG, hasCustomName);
    }

    public boolean hasCustomPetName(ItemStack stack) {
        return this.getPetData(stack).m_128471_(HAS_CUSTOM_NAME_TAG);
    }

    @Override
    public String getPetType(ItemStack stack) {
        String petType = this.getPetData(stack).m_128461_(PET_TYPE_TAG);
        if (petType == null || petType.trim().isEmpty()) {
            return this.getDefaultPetType();
        }
        return petType;
    }

    @Override
    public double getPickupRadius(ItemStack stack) {
        return this.getConfiguredPickupRadius();
    }

    @Override
    public double getMoveSpeed(ItemStack stack) {
        return this.getConfiguredMoveSpeed();
    }

    @Override
    public int getCollectedCount(ItemStack stack) {
        return this.getPetData(stack).m_128451_(COLLECTED_COUNT_TAG);
    }

    @Override
    public void addCollectedCount(ItemStack stack, int amount) {
        // Zero and negative amounts are ignored, so the count never goes down here;
        // resetCollectedCount is the only way to clear it.
        if (amount <= 0) {
            return;
        }
        CompoundTag petTag = this.getPetData(stack);
        int current = petTag.m_128451_(COLLECTED_COUNT_TAG);
        petTag.m_128405_(COLLECTED_COUNT_TAG, current + amount);
    }

    @Override
    public void resetCollectedCount(ItemStack stack) {
        this.getPetData(stack).m_128405_(COLLECTED_COUNT_TAG, 0);
    }

    @Override
    public boolean isPetActive(ItemStack stack) {
        return this.getPetData(stack).m_128471_(ACTIVE_TAG);
    }

    @Override
    public void setPetActive(ItemStack stack, boolean active) {
        this.getPetData(stack).m_128379_(ACTIVE_TAG, active);
    }

    // ------------------------------------------------------------------ progression
    //   * Tier  - caps the Level and unlocks inventory rows.
    //   * Level - 1..tier*levelsPerTier.
    //   * XP    - long-scale bar feeding Level.
    //   * Slots - opened in proportion to Level, capped by the unlocked rows.
    // Levels-per-tier is read from the config.

    public int getTier(ItemStack stack) {
        // Reads without creating pet data; a missing tag gives 1 and a stored value below 1 is
        // read as 1.
        CompoundTag tag = getPetDataIfExists(stack);
        return (tag != null && tag.m_128425_(TIER_TAG, 3)) ? Math.max(1, tag.m_128451_(TIER_TAG)) : 1;
    }

    public void setTier(ItemStack stack, int tier) {
        // Tier is floored at 1. Lowering it can leave Level above the new cap until addExperience
        // clamps it.
        this.getPetData(stack).m_128405_(TIER_TAG, Math.max(1, tier));
    }

    public void setLastMaster(ItemStack stack, Player player) {
        // A null player leaves the stored master unchanged.
        if (player == null) return;
        CompoundTag petTag = this.getPetData(stack);
        petTag.m_128362_(LAST_MASTER_UUID_TAG, player.m_20148_());
        // Stores the UUID together with the profile name, so the name can be shown without looking
        // the player up.
        petTag.m_128359_(LAST_MASTER_NAME_TAG, player.m_36316_().getName());
    }

    /** Read-only: returns null when no last master is stored. */
    @Nullable
    public UUID getLastMasterUuid(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        return tag != null && tag.m_128403_(LAST_MASTER_UUID_TAG) ? tag.m_128342_(LAST_MASTER_UUID_TAG) : null;
    }

    /** Safe display name read - never writes to NBT, so it's client-safe. */
    public String readPetNameForDisplay(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // No pet data reads as an empty string, which then falls back to the default name.
        String stored = tag != null ? tag.m_128461_(PET_NAME_TAG) : "";
        return stored == null || stored.trim().isEmpty() ? this.getDefaultPetName() : stored;
    }

    public String getLastMasterName(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // Returns an empty string when the stack has no pet data at all.
        return tag != null ? tag.m_128461_(LAST_MASTER_NAME_TAG) : "";
    }

    /** 1..levelsPerTier*tier. Defaults to 1. */
    public int getPetLevel(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // Missing data or a stored value below 1 both read as Level 1.
        return (tag != null && tag.m_128425_(LEVEL_TAG, 3)) ? Math.max(1, tag.m_128451_(LEVEL_TAG)) : 1;
    }

    public static int getLevelsPerTier() {
        return JsonConfigManager.getCollectorLevelsPerTier();
    }

    /** Display-facing variants prefer the server-synced values, else the local config. */
    public static int getDisplayLevelsPerTier() {
        int fromServer = PacketServerToClientSyncCollectorPetStats.getClientLevelsPerTier();
        // Only a positive synced value is trusted; zero or less means nothing was synced, so the
        // local config is used.
        return fromServer > 0 ? fromServer : getLevelsPerTier();
    }

    public static int maxLevelForTier(int tier, int levelsPerTier) {
        // Tier 3 with 10 levels per tier caps at Level 30; a tier or levels-per-tier below 1
        // counts as 1.
        return Math.max(1, tier) * Math.max(1, levelsPerTier);
    }

    public int getMaxPetLevel(ItemStack stack) {
        // Uses the local config, so the gates in addExperience and getOpenInventorySlots follow
        // the server's own setting.
        return maxLevelForTier(this.getTier(stack), getLevelsPerTier());
    }

    public int getDisplayMaxPetLevel(ItemStack stack) {
        // Uses the synced levels-per-tier, so a client tooltip shows the same cap the server
        // enforces.
        return maxLevelForTier(this.getTier(stack), getDisplayLevelsPerTier());
    }

    public long getPetXp(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // A negative stored XP reads as 0.
        return tag != null ? Math.max(0L, tag.m_128454_(XP_TAG)) : 0L;
    }

    /** XP needed to advance from {@code currentLevel} to the next. */
    public static long getXpRequiredForNextLevel(int currentLevel, double base, double exponent) {
        // Level is floored at 1 before the curve is applied.
        int level = Math.max(1, currentLevel);
        // long, not int: the curve can exceed int range.
        long required = (long) (base * Math.pow(level, exponent));
        // The floor of 1 makes each loop pass in addExperience consume at least one XP point, so
        // the roll-up always ends.
        return Math.max(1L, required);
    }

    public static long getXpRequiredForNextLevel(int currentLevel) {
        return getXpRequiredForNextLevel(currentLevel,
                JsonConfigManager.getCollectorXpBase(), JsonConfigManager.getCollectorXpExponent());
    }

    /** Client-safe: uses the synced curve when a server has sent it, else the local config. */
    public static long getDisplayXpRequiredForNextLevel(int currentLevel) {
        double base = PacketServerToClientSyncCollectorPetStats.getClientXpBase();
        double exponent = PacketServerToClientSyncCollectorPetStats.getClientXpExponent();
        // A NaN from the client getters means no curve was synced, so the local config curve is
        // used instead.
        if (Double.isNaN(base) || Double.isNaN(exponent)) {
            return getXpRequiredForNextLevel(currentLevel);
        }
        return getXpRequiredForNextLevel(currentLevel, base, exponent);
    }

    /** Adds XP, rolls Level up while XP covers the curve, and caps Level at the tier cap. Returns levels gained. */
    public int addExperience(ItemStack stack, long amount) {
        // Non-positive amounts return 0 without touching NBT.
        if (amount <= 0L) return 0;
        CompoundTag petTag = this.getPetData(stack);
        int maxLevel = this.getMaxPetLevel(stack);
        int level = Math.max(1, petTag.m_128451_(LEVEL_TAG));
        int gained = 0;

        // A Level at or above the cap is clamped down to the cap and its XP is cleared. This also
        // pulls a Level back down after the Tier was lowered.
        if (level >= maxLevel) {
            petTag.m_128405_(LEVEL_TAG, maxLevel);
            petTag.m_128356_(XP_TAG, 0L);
            return 0;
        }

        // The curve is read once up front so every step in the loop uses the same base and
        // exponent.
        long xp = Math.max(0L, petTag.m_128454_(XP_TAG)) + amount;
        double base = JsonConfigManager.getCollectorXpBase();
        double exponent = JsonConfigManager.getCollectorXpExponent();
        long required = getXpRequiredForNextLevel(level, base, exponent);
        // Trace with base 100, exponent 2 and cap 10: Level 1 with 50 stored XP plus 400 gives
        // 450. It pays 100 for Level 2, leaving 350, which is under the 400 needed at Level 2. The
        // result is Level 2, 350 XP, returning 1.
        while (xp >= required && level < maxLevel) {
            xp -= required;
            level++;
            gained++;
            required = getXpRequiredForNextLevel(level, base, exponent);
        }

        // At the cap, level can't rise, so overflow XP is dropped.
        if (level >= maxLevel) {
            xp = 0L;
        }
        // XP and Level are written together at the end, so the stack only ever holds the finished
        // result.
        petTag.m_128356_(XP_TAG, xp);
        petTag.m_128405_(LEVEL_TAG, level);
        return gained;
    }

    /** Returns the levels gained, or -1 if this pet already got its backfill. */
    public int applyCollectedCountBackfill(ItemStack stack) {
        // Seeds XP from collections made before XP existed.
        CompoundTag petTag = this.getPetData(stack);
        if (petTag.m_128471_(XP_BACKFILL_DONE_TAG)) {
            return -1;
        }
        // The flag is set before the XP is added, so the backfill is never granted twice, even
        // when it yields zero levels.
        petTag.m_128379_(XP_BACKFILL_DONE_TAG, true);
        // The count is clamped to 0 and widened to long before multiplying: 250 collected at 2 XP
        // per item gives 500 XP. A return of 0 means the backfill ran but no level was gained.
        long xp = (long) Math.max(0, petTag.m_128451_(COLLECTED_COUNT_TAG)) * JsonConfigManager.getCollectorXpPerItem(null);
        return this.addExperience(stack, xp);
    }

    /** "1 234 567" - space-grouped thousands for readable XP numbers. */
    public static String formatGrouped(long value) {
        // Digits come from the absolute value and the sign is prepended separately, so -1000
        // becomes "-1 000".
        String digits = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder(digits.length() + digits.length() / 3 + 1);
        if (value < 0L) out.append('-');
        // The leading group takes the leftover digits: 1234567 gives "1" then " 234" " 567", and
        // 123456 gives a leftover of 0, so it leads with a full "123" and ends "123 456".
        int firstGroup = digits.length() % 3;
        if (firstGroup == 0) {
            firstGroup = 3;
        }
        out.append(digits, 0, firstGroup);
        for (int i = firstGroup; i < digits.length(); i += 3) {
            out.append(' ').append(digits, i, i + 3);
        }
        return out.toString();
    }

    /** Unlocked rows: one per tier, at most 15. */
    public int getUnlockedInventoryRows(ItemStack stack) {
        // Tier 4 unlocks 4 rows (40 slots); any tier from 15 up unlocks all 15 rows.
        return Math.min(this.getTier(stack), INVENTORY_MAX_ROWS);
    }

    /** Slots the current Level opens (1..150), capped by the unlocked rows. */
    public int getOpenInventorySlots(ItemStack stack) {
        // Uses the server-side levels-per-tier, matching the cap used by addExperience.
        return openSlotsFor(this.getPetLevel(stack), this.getUnlockedInventoryRows(stack), getLevelsPerTier());
    }

    /** Client-safe: synced levels-per-tier, so the open-slot count matches the server's gate. */
    public int getDisplayOpenInventorySlots(ItemStack stack) {
        return openSlotsFor(this.getPetLevel(stack), this.getUnlockedInventoryRows(stack), getDisplayLevelsPerTier());
    }

    public static int openSlotsFor(int level, int unlockedRows, int levelsPerTier) {
        // With 10 levels per tier and one row, Level 7 gives (70 + 9) / 10 = 7 slots. Level 25
        // with two rows gives 25, capped to 20.
        int perTier = Math.max(1, levelsPerTier);
        // ceil(level * 10 / perTier), capped at the unlocked rows' slots.
        long slots = ((long) Math.max(1, level) * INVENTORY_COLUMNS + perTier - 1L) / perTier;
        return (int) Math.min(slots, (long) unlockedRows * INVENTORY_COLUMNS);
    }

    /** The minimum Level at which a given 1-based slot opens. */
    public static int levelForSlot(int slotNumber, int levelsPerTier) {
        int perTier = Math.max(1, levelsPerTier);
        // This inverts openSlotsFor. With 20 levels per tier, slot 3 gives (2 * 20) / 10 + 1 = 5,
        // and openSlotsFor opens 3 slots at Level 5 but only 2 at Level 4.
        return (int) ((long) (Math.max(1, slotNumber) - 1) * perTier / INVENTORY_COLUMNS) + 1;
    }

    // ------------------------------------------------------------------ storage order

    public int getStorageOrder(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // floorMod keeps the result in 0..5 even for a negative or out-of-range stored value, so
        // -1 reads as 5. Missing data reads as 0.
        return tag != null ? Math.floorMod(tag.m_128451_(STORAGE_ORDER_TAG), STORAGE_ORDER_COUNT) : 0;
    }

    public void setStorageOrder(ItemStack stack, int order) {
        // Writes are wrapped the same way, so cycling past the last order returns to 0.
        this.getPetData(stack).m_128405_(STORAGE_ORDER_TAG, Math.floorMod(order, STORAGE_ORDER_COUNT));
    }

    public int getSortFilter(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // Same wrapping over 0..7 for the filter index.
        return tag != null ? Math.floorMod(tag.m_128451_(SORT_FILTER_TAG), SORT_FILTER_COUNT) : 0;
    }

    public void setSortFilter(ItemStack stack, int filter) {
        this.getPetData(stack).m_128405_(SORT_FILTER_TAG, Math.floorMod(filter, SORT_FILTER_COUNT));
    }

    // ------------------------------------------------------------------ storage inventory

    /** 10 columns per row, up to 15 rows. */
    public static final int INVENTORY_COLUMNS = 10;
    public static final int INVENTORY_MAX_ROWS = 15;
    /**
     * 150 slots in total, the most a Tier of 15 or more can unlock.
     */
    public static final int INVENTORY_MAX_SLOTS = INVENTORY_COLUMNS * INVENTORY_MAX_ROWS;
    public static final int STORAGE_ORDER_COUNT = 6;
    public static final int SORT_FILTER_COUNT = 8;
    private static final String INVENTORY_TAG = "Inventory";
    private static final String INVENTORY_SLOT_TAG = "Slot";
    private static final String STORAGE_ORDER_TAG = "StorageOrder";
    private static final String SORT_FILTER_TAG = "SortFilter";

    /** Null-safe: a null or non-pet stack reads as {@code null}. */
    @Nullable
    public static UUID readPetUuid(ItemStack stack) {
        // Accepts only a pet item, reads without creating data and returns null when no UUID has
        // been assigned yet.
        if (stack == null || !(stack.m_41720_() instanceof AbstractCollectorPetItem)) return null;
        CompoundTag tag = getPetDataIfExists(stack);
        return tag != null && tag.m_128403_(PET_UUID_TAG) ? tag.m_128342_(PET_UUID_TAG) : null;
    }

    /** Fills {@code target} from the pet's stored inventory. Slots stored outside the target size are skipped. */
    public static void loadPetInventory(ItemStack stack, Container target) {
        // Every target slot is cleared first, so slots missing from the stored list end up empty
        // instead of keeping stale items.
        for (int i = 0; i < target.m_6643_(); i++) {
            target.m_6836_(i, ItemStack.f_41583_);
        }
        CompoundTag tag = getPetDataIfExists(stack);
        if (tag == null || !tag.m_128425_(INVENTORY_TAG, 9)) return; // 9 = TAG_LIST
        // Each entry is an item compound that also carries the slot index written by
        // savePetInventory.
        ListTag list = tag.m_128437_(INVENTORY_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128448_(INVENTORY_SLOT_TAG);
            // Entries whose index falls outside the target's size are dropped, so loading into a
            // smaller container loses them.
            if (slot >= 0 && slot < target.m_6643_()) {
                target.m_6836_(slot, ItemStack.m_41712_(entry));
            }
        }
    }

    /** Writes the non-empty slots of {@code source} into the pet's NBT. Clearing all slots removes the tag. */
    public static void savePetInventory(ItemStack stack, Container source) {
        ListTag list = new ListTag();
        // Only non-empty slots are written, each tagged with its source index, so the gaps between
        // items survive a reload.
        for (int i = 0; i < source.m_6643_(); i++) {
            ItemStack item = source.m_8020_(i);
            if (item.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128376_(INVENTORY_SLOT_TAG, (short) i);
            item.m_41739_(entry);
            list.add(entry);
        }
        // An empty container removes the list instead of storing an empty one, and it never
        // creates pet data for a stack that has none.
        if (list.isEmpty()) {
            CompoundTag tag = getPetDataIfExists(stack);
            if (tag != null) tag.m_128473_(INVENTORY_TAG);
            return;
        }
        // Creates only the container compound, not the defaults from initializePetData, because
        // this method is static.
        CompoundTag rootTag = stack.m_41784_();
        if (!rootTag.m_128425_(COLLECTOR_PET_DATA_TAG, 10)) {
            rootTag.m_128365_(COLLECTOR_PET_DATA_TAG, new CompoundTag());
        }
        rootTag.m_128469_(COLLECTOR_PET_DATA_TAG).m_128365_(INVENTORY_TAG, list);
    }

    public static boolean hasPetInventoryItems(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // A missing list reads as empty, so the result is false both for no tag and for an empty
        // list.
        return tag != null && !tag.m_128437_(INVENTORY_TAG, 10).isEmpty();
    }

    /** Removes the stored pet inventory from the given stack. */
    public static void stripPetInventory(ItemStack copy) {
        // Only the inventory list is removed; the other pet fields on the stack stay as they are.
        CompoundTag tag = getPetDataIfExists(copy);
        if (tag != null) tag.m_128473_(INVENTORY_TAG);
    }

    /**
     * Whether the stack carries stored items: a pet inventory, a magic bag inventory,
     * bundle contents, or a block-entity container's items.
     */
    public static boolean holdsOtherItems(ItemStack stack) {
        // A stack with no tag cannot hold stored items, so the checks below run only on tagged
        // stacks.
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return false;
        if (stack.m_41720_() instanceof AbstractCollectorPetItem) return hasPetInventoryItems(stack);
        if (EffectMagicBag.isMagicBag(stack)) return MagicBagInventoryHelper.hasItems(stack);
        // A bundle counts only when its fullness is above zero.
        if (stack.m_41720_() instanceof BundleItem) {
            return BundleItem.m_150766_(stack) > 0.0F;
        }
        // Any other item counts when its block-entity data has a non-empty "Items" list, as
        // shulker boxes store their contents.
        CompoundTag blockEntityTag = stack.m_41737_("BlockEntityTag");
        return blockEntityTag != null && !blockEntityTag.m_128437_("Items", 10).isEmpty();
    }

    // ------------------------------------------------------------------ tooltip text

    /**
     * Translation key prefix for this pet's tooltip lines:
     * {@code <descriptionId>.tooltip}, followed by {@code .rp.N} for RP story lines
     * and {@code .effect.N} for gameplay-effect lines.
     */
    private String tooltipBase() {
        // Built once from the description id and reused for every key this item builds.
        String base = this.tooltipBase;
        if (base == null) {
            base = this.m_5524_() + ".tooltip";
            this.tooltipBase = base;
        }
        return base;
    }

    private List<Component> buildLines(String suffix, int count) {
        List<Component> lines = new ArrayList<>(count);
        String base = this.tooltipBase() + suffix;
        // Keys are 1-based, so with the default counts they run from ".rp.1" to ".rp.6" and from
        // ".effect.1" to ".effect.4".
        for (int i = 1; i <= count; i++) {
            lines.add(Component.m_237115_(base + i));
        }
        // The copy is immutable, so callers cannot alter the shared cached list.
        return List.copyOf(lines);
    }

    protected List<Component> getRpLines() {
        List<Component> lines = this.cachedRpLines;
        if (lines == null) {
            // The overridable count is read only on the first build; changing it later has no
            // effect on this instance.
            lines = this.buildLines(".rp.", this.getRpLineCount());
            this.cachedRpLines = lines;
        }
        return lines;
    }

    protected List<Component> getEffectLines() {
        List<Component> lines = this.cachedEffectLines;
        if (lines == null) {
            lines = this.buildLines(".effect.", this.getEffectLineCount());
            this.cachedEffectLines = lines;
        }
        return lines;
    }

    public String getFormattedCollectionNumber() {
        return this.formattedCollectionNumber;
    }

    /** Public accessor for the RP story lines. */
    public List<Component> getRpLinesForDisplay() {
        return this.getRpLines();
    }

    private String formatDouble(double value) {
        return DECIMAL_FORMAT.format(value);
    }

    private static CompoundTag getPetDataIfExists(ItemStack stack) {
        // Never writes. A stack with no tag, or whose pet key is not a compound, gives null.
        CompoundTag rootTag = stack.m_41783_();
        if (rootTag != null && rootTag.m_128425_(COLLECTOR_PET_DATA_TAG, 10)) {
            return rootTag.m_128469_(COLLECTOR_PET_DATA_TAG);
        }
        return null;
    }

    private int getCollectedCountForTooltip(ItemStack stack) {
        CompoundTag tag = getPetDataIfExists(stack);
        // Reads without writing, so showing the tooltip does not add a collected-count field.
        return tag != null ? tag.m_128451_(COLLECTED_COUNT_TAG) : 0;
    }

    public Component getDisplayPetName(ItemStack stack) {
        // Until the initial naming is done, a translated placeholder is shown instead of the
        // stored or default name.
        CompoundTag tag = getPetDataIfExists(stack);
        if (tag == null || !tag.m_128471_(INITIAL_NAMING_DONE_TAG)) {
            return Component.m_237115_(this.tooltipBase() + ".not_named_yet");
        }
        return Component.m_237113_(this.readPetNameForDisplay(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Header, progression and the rp/effect line blocks come from TooltipStyle.
        int level_ = this.getPetLevel(stack);
        TooltipStyle.addTranslatedCollectorPetTooltip(
                tooltip,
                this.getRarity(),
                this.formattedCollectionNumber,
                this.getDisplayPetName(stack),
                this.getCollectedCountForTooltip(stack),
                level_,
                this.getDisplayMaxPetLevel(stack),
                this.getPetXp(stack),
                getDisplayXpRequiredForNextLevel(level_),
                this.getRpLines(),
                this.getEffectLines()
        );
        // Stats: pickup radius + move speed.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_(
                this.tooltipBase() + ".pickup_radius",
                this.formatDouble(this.getDisplayPickupRadius())
        ).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_(
                this.tooltipBase() + ".move_speed",
                this.formatDouble(this.getDisplayMoveSpeed())
        ).m_130940_(ChatFormatting.GRAY));
        // Called last so any lines the base item adds come after the pet's own block.
        super.m_7373_(stack, level, tooltip, flag);
    }
}

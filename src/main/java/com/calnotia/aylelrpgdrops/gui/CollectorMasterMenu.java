/*
 * Builds, serializes and deserializes the collector master screen's opening state, and wraps it in
 * a menu that holds no slots and no entity. On the server, OpeningData.readFromServer fills a
 * failure-chance table for every TooltipStyle.Rarity over FUSION_TIERS tiers from config, then
 * adds the sort unlock tier, a fixed 15 by 10 inventory size and the leveling and milestone values
 * supplied by the caller. write puts this on a buffer, and the client constructor rebuilds it with
 * read in the same field order. Screen code queries the table through getFusionFailureChance.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only container menu for the collector master NPC screen. Carries the serialized
 * opening state (static interface data) over the wire; no live NPC reference is kept.
 */
public class CollectorMasterMenu extends AbstractContainerMenu {

    /**
     * Number of tiers stored per rarity; tier t goes to index t-1, so index 0 holds tier 1.
     */
    public static final int FUSION_TIERS = 20;

    private final OpeningData data;

    /**
     * Everything the screen needs, snapshotted on the server at open time. Failure chances
     * map each rarity name to its per-tier chance (index 0 = tier 1).
     */
    public record OpeningData(
        String npcName,
        BlockPos npcPos,
        UUID npcUuid,
        Map<String, float[]> failureTable,
        int sortUnlockTier,
        int inventoryRows,
        int inventoryColumns,
        boolean levelingPresent,
        int greetingMilestone,
        int unlockedMilestone
    ) {
        public static OpeningData readFromServer(String npcName, BlockPos npcPos, UUID npcUuid,
                                                 boolean levelingPresent, int greetingMilestone, int unlockedMilestone) {
            // Keys are rarity.name() strings, so lookups in getFusionFailureChance must pass the
            // same names.
            Map<String, float[]> table = new HashMap<>();
            for (TooltipStyle.Rarity rarity : TooltipStyle.Rarity.values()) {
                float[] chances = new float[FUSION_TIERS];
                for (int tier = 1; tier <= FUSION_TIERS; tier++) {
                    chances[tier - 1] = (float) JsonConfigManager.getCollectorFusionFailureChance(rarity.name(), tier);
                }
                table.put(rarity.name(), chances);
            }
            // Rows 15 and columns 10 are fixed here rather than taken from config, and travel to
            // the client like any other field.
            return new OpeningData(
                npcName, npcPos, npcUuid, table,
                JsonConfigManager.getCollectorSortFilterUnlockTier(),
                15,
                10,
                levelingPresent, greetingMilestone, unlockedMilestone);
        }

        /**
         * The map goes out as a count followed, for each entry, by a name and a length-prefixed
         * float array; HashMap iteration order can vary, which is harmless because read rebuilds
         * the map by key.
         */
        public void write(FriendlyByteBuf buf) {
            buf.m_130072_(npcName, 64);
            buf.m_130064_(npcPos);
            buf.m_130077_(npcUuid);
            buf.m_130130_(failureTable.size());
            for (Map.Entry<String, float[]> entry : failureTable.entrySet()) {
                buf.m_130072_(entry.getKey(), 32);
                float[] chances = entry.getValue();
                buf.m_130130_(chances.length);
                for (float chance : chances) buf.writeFloat(chance);
            }
            buf.m_130130_(sortUnlockTier);
            buf.m_130130_(inventoryRows);
            buf.m_130130_(inventoryColumns);
            buf.writeBoolean(levelingPresent);
            buf.m_130130_(greetingMilestone);
            buf.m_130130_(unlockedMilestone);
        }

        public static OpeningData read(FriendlyByteBuf buf) {
            String npcName = buf.m_130136_(64);
            BlockPos npcPos = buf.m_130135_();
            UUID npcUuid = buf.m_130259_();
            int size = buf.m_130242_();
            // Entry counts outside 0..32 and array lengths outside 0..64 read as 0, so the number
            // of rarities must stay at most 32 and FUSION_TIERS at most 64 for the table to arrive
            // whole.
            if (size < 0 || size > 32) size = 0;
            Map<String, float[]> table = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                String rarity = buf.m_130136_(32);
                int len = buf.m_130242_();
                if (len < 0 || len > 64) len = 0;
                float[] chances = new float[len];
                for (int j = 0; j < len; j++) chances[j] = buf.readFloat();
                table.put(rarity, chances);
            }
            int sortUnlockTier = buf.m_130242_();
            int rows = buf.m_130242_();
            int columns = buf.m_130242_();
            boolean levelingPresent = buf.readBoolean();
            int greetingMilestone = buf.m_130242_();
            int unlockedMilestone = buf.m_130242_();
            return new OpeningData(npcName, npcPos, npcUuid, table, sortUnlockTier,
                rows, columns, levelingPresent, greetingMilestone, unlockedMilestone);
        }
    }

    /** Client-side constructor: reads the serialized opening state off the extra-data buffer. */
    public CollectorMasterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        this(containerId, playerInventory, OpeningData.read(buf));
    }

    public CollectorMasterMenu(int containerId, Inventory playerInventory, OpeningData data) {
        super(ModMenuTypes.COLLECTOR_MASTER_MENU.get(), containerId);
        this.data = data;
    }

    public String getNpcName() {
        return data.npcName();
    }

    public BlockPos getNpcPos() {
        return data.npcPos();
    }

    public UUID getNpcUuid() {
        return data.npcUuid();
    }

    public int getSortUnlockTier() {
        return data.sortUnlockTier();
    }

    public int getInventoryRows() {
        return data.inventoryRows();
    }

    public int getInventoryColumns() {
        return data.inventoryColumns();
    }

    public boolean isLevelingPresent() {
        return data.levelingPresent();
    }

    public int getGreetingMilestone() {
        return data.greetingMilestone();
    }

    public int getUnlockedMilestone() {
        return data.unlockedMilestone();
    }

    /**
     * Fusion failure chance for the given rarity name at a tier, clamped to the known tiers.
     * Returns -1 if the rarity is null, unknown or has no tiers.
     */
    public double getFusionFailureChance(String rarityName, int sourceTier) {
        if (rarityName == null) return -1.0;
        float[] chances = data.failureTable().get(rarityName);
        if (chances == null || chances.length == 0) return -1.0;
        // The tier is clamped to 1..length before becoming an index: with 20 chances, tier 0 or -5
        // reads index 0, tier 7 reads index 6 and tier 25 reads index 19.
        int index = Math.max(1, Math.min(sourceTier, chances.length)) - 1;
        return chances[index];
    }

    @Override
    public boolean m_6875_(Player player) {
        // No entity is held, so there is no liveness or distance to check and the menu always
        // stays valid.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Read-only: nothing to shift-click.
        return ItemStack.f_41583_;
    }
}

/*
 * Keeps one saved location per player, a dimension id plus block coordinates, and the tick at
 * which a recall cooldown ends, and persists both in a compound tag. A mark only counts as set
 * with a non-blank dimension id: setMark ignores blank input, and deserializeNBT treats a blank
 * saved dimension as no mark. Clearing resets the coordinates to zero and the dimension to an
 * empty string.
 */
package com.calnotia.aylelrpgdrops.capability;

import net.minecraft.nbt.CompoundTag;

public class PlayerGrimoireMarkData {

    private static final int DATA_VERSION = 1;

    private static final String KEY_DATA_VERSION  = "mark_data_version";
    private static final String KEY_HAS_MARK      = "mark_has";
    private static final String KEY_DIMENSION     = "mark_dimension";
    private static final String KEY_X             = "mark_x";
    private static final String KEY_Y             = "mark_y";
    private static final String KEY_Z             = "mark_z";
    /**
     * Saved separately from the mark, so clearing the mark does not touch the cooldown.
     */
    private static final String KEY_COOLDOWN_END  = "recall_cooldown_end_tick";

    private boolean hasMark = false;
    private String dimensionId = "";
    private int markX = 0;
    private int markY = 0;
    private int markZ = 0;
    private long recallCooldownEndTick = 0L;

    public void setMark(String dimensionId, int x, int y, int z) {
        // A null or blank dimension leaves any existing mark untouched rather than clearing it.
        if (dimensionId == null || dimensionId.isBlank()) {
            return;
        }
        this.hasMark = true;
        this.dimensionId = dimensionId;
        this.markX = x;
        this.markY = y;
        this.markZ = z;
    }

    public void clearMark() {
        this.hasMark = false;
        this.dimensionId = "";
        this.markX = 0;
        this.markY = 0;
        this.markZ = 0;
    }

    public boolean hasMark() { return hasMark; }
    public String getDimensionId() { return dimensionId; }
    public int getMarkX() { return markX; }
    public int getMarkY() { return markY; }
    public int getMarkZ() { return markZ; }

    public long getRecallCooldownEndTick() { return recallCooldownEndTick; }

    public void setRecallCooldownEndTick(long endTick) {
        // Negative end ticks are clamped to 0; deserializeNBT applies the same clamp on load.
        this.recallCooldownEndTick = Math.max(0L, endTick);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.m_128405_(KEY_DATA_VERSION, DATA_VERSION);
        // Written even when there is no mark, so a cooldown survives a cleared mark.
        tag.m_128356_(KEY_COOLDOWN_END, recallCooldownEndTick);
        tag.m_128379_(KEY_HAS_MARK, hasMark);
        // Dimension and coordinates are only written with a mark; without them a loaded tag yields
        // no mark.
        if (hasMark) {
            tag.m_128359_(KEY_DIMENSION, dimensionId);
            tag.m_128405_(KEY_X, markX);
            tag.m_128405_(KEY_Y, markY);
            tag.m_128405_(KEY_Z, markZ);
        }

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // Starts from a fully cleared state, so every early return below leaves no mark and a zero
        // cooldown.
        clearMark();
        recallCooldownEndTick = 0L;

        if (tag == null) {
            return;
        }

        int savedVersion = tag.m_128441_(KEY_DATA_VERSION) ? tag.m_128451_(KEY_DATA_VERSION) : 0;

        recallCooldownEndTick = Math.max(0L, tag.m_128454_(KEY_COOLDOWN_END));

        // Only a saved true mark flag goes on to read the position; otherwise the mark stays
        // cleared.
        if (!tag.m_128471_(KEY_HAS_MARK)) {
            return;
        }

        String savedDimension = tag.m_128461_(KEY_DIMENSION);
        // A blank dimension means no usable mark, matching the rule in setMark.
        if (savedDimension.isBlank()) {
            return;
        }

        hasMark = true;
        dimensionId = savedDimension;
        markX = tag.m_128451_(KEY_X);
        markY = tag.m_128451_(KEY_Y);
        markZ = tag.m_128451_(KEY_Z);

    }
}

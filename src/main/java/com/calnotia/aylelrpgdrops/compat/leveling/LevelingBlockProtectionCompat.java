/*
 * Lets the leveling API treat a block as protected whenever LockedBlocksData holds a lock for that
 * block, keyed by level.m_46472_() and its position.
 */
package com.calnotia.aylelrpgdrops.compat.leveling;

import com.calnotia.aylelrpgdrops.world.LockedBlocksData;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class LevelingBlockProtectionCompat {
    private LevelingBlockProtectionCompat() {
    }

    public static void register() {
        CalnotiaRPGAPI.registerBlockProtection(LevelingBlockProtectionCompat::isLocked);
    }

    private static boolean isLocked(ServerLevel level, BlockPos pos) {
        // Protected exactly when getLock returns a non-null lock record.
        return LockedBlocksData.get(level.m_7654_()).getLock(level.m_46472_(), pos) != null;
    }
}

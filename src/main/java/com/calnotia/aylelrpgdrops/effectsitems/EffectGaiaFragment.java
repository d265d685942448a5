/*
 * Spawns a thrown fragment from an artefact-slot stack and, where it lands, raises nearby ground
 * to fill holes. applyImpactEffect first scans a square of columns within a configured radius for
 * natural terrain inside a vertical window around the impact. Columns whose top lies no more than
 * two blocks below the impact become height references. An inverse-distance-squared blend of those
 * references gives a target height for each column of a smaller fill square. Empty cells below
 * that height are filled in columns nearest the impact first, until a configured block cap is
 * reached, and the owner is then told the result.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.entity.GaiaFragmentProjectileEntity;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EffectGaiaFragment {
    private static final String ITEM_ID = "gaia_fragment";
    /**
     * Half-height of the scanned window: an impact at y=64 scans 58..70, clamped to the level's
     * limits below.
     */
    private static final int VERTICAL_SCAN_RANGE = 6;
    /**
     * A column counts as a reference only if its top natural block is at most this far below the
     * impact. With an impact at y=64, tops of 62 or higher qualify, while a top at 61 is treated
     * as part of the hole.
     */
    private static final int HOLE_THRESHOLD = 2;

    private EffectGaiaFragment() {}

    public static void throwFromArtefactSlot(ServerPlayer serverPlayer, ItemStack stack) {
        // Both later steps need a ServerLevel: spawning the entity and playing the sound.
        if (stack.m_41619_() || !(serverPlayer.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        GaiaFragmentProjectileEntity projectile = new GaiaFragmentProjectileEntity(serverLevel, serverPlayer);
        ItemStack thrown = stack.m_41777_();
        thrown.m_41764_(1);
        projectile.m_37446_(thrown);
        projectile.m_37251_(serverPlayer, serverPlayer.m_146909_(), serverPlayer.m_146908_(), 0.0F, 1.5F, 1.0F);
        serverLevel.m_7967_(projectile);

        // Pitch is 0.9 plus up to 0.2 times a random value from the level, so repeated throws
        // sound slightly different.
        serverLevel.m_6263_(null,
                serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS,
                0.8F, 0.9F + serverLevel.f_46441_.m_188501_() * 0.2F);
        serverPlayer.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));

        // The stack shrinks by one only when the player's ability flag f_35937_ is false and the
        // per-item config asks for consumption. In every other case the same stack can be thrown
        // again.
        if (!serverPlayer.m_150110_().f_35937_ && JsonConfigManager.getGaiaFragmentConsumeOnUse(ITEM_ID)) {
            stack.m_41774_(1);
        }
    }

    /**
     * The owner may be null: blocks are still placed and notifyOwner simply sends nothing. Config
     * values are read fresh on every impact.
     */
    public static void applyImpactEffect(ServerLevel level, BlockPos impactPos, ServerPlayer owner) {
        int scanRadius = JsonConfigManager.getGaiaFragmentScanRadius(ITEM_ID);
        int fillSquareSize = JsonConfigManager.getGaiaFragmentFillSquareSize(ITEM_ID);
        int maxBlocksFilled = JsonConfigManager.getGaiaFragmentMaxBlocksFilled(ITEM_ID);

        int impactY = impactPos.m_123342_();
        // minY and maxY keep every scanned y inside the level: the floor from m_141937_ and one
        // below the value from m_151558_.
        int minY = Math.max(level.m_141937_(), impactY - VERTICAL_SCAN_RANGE);
        int maxY = Math.min(level.m_151558_() - 1, impactY + VERTICAL_SCAN_RANGE);

        // With scan radius 5, this checks a 11 by 11 square, which is 121 columns, each scanned
        // top-down through the window.
        List<int[]> references = collectReferenceColumns(level, impactPos, scanRadius, impactY, minY, maxY);
        // Without references there is nothing to interpolate from, so no block is placed and the
        // owner gets the "nothing" message.
        if (references.isEmpty()) {
            notifyOwner(owner, false, 0);
            return;
        }

        // Decided once for the whole fill: a single grass-topped reference makes every filled
        // column's top layer grass.
        boolean surfaceIsGrass = hasSurfaceGrass(level, references);
        int placed = fillColumns(level, impactPos, fillSquareSize, maxBlocksFilled, references, surfaceIsGrass, minY, maxY);

        // The first sound plays on every impact with references; the second plays only when blocks
        // were actually placed.
        level.m_5594_(null, impactPos, SoundEvents.f_11996_, SoundSource.BLOCKS, 1.0F, 0.85F);
        if (placed > 0) {
            level.m_5594_(null, impactPos, SoundEvents.f_144209_, SoundSource.BLOCKS, 0.8F, 0.9F);
        }

        notifyOwner(owner, placed > 0, placed);
    }

    // Columns whose natural surface is not far below the impact point serve as height references.
    private static List<int[]> collectReferenceColumns(ServerLevel level, BlockPos impactPos, int scanRadius,
                                                       int impactY, int minY, int maxY) {
        List<int[]> references = new ArrayList<>();
        for (int x = impactPos.m_123341_() - scanRadius; x <= impactPos.m_123341_() + scanRadius; x++) {
            for (int z = impactPos.m_123343_() - scanRadius; z <= impactPos.m_123343_() + scanRadius; z++) {
                int topY = findTopNaturalY(level, x, z, minY, maxY);
                // Columns with no natural block in the window return MIN_VALUE and are dropped.
                // Each reference is {x, z, topY}, and the other methods index it in that order.
                if (topY != Integer.MIN_VALUE && topY >= impactY - HOLE_THRESHOLD) {
                    references.add(new int[]{x, z, topY});
                }
            }
        }
        return references;
    }

    private static int fillColumns(ServerLevel level, BlockPos impactPos, int fillSquareSize, int maxBlocksFilled,
                                   List<int[]> references, boolean surfaceIsGrass, int minY, int maxY) {
        // halfMin and halfMax split the square around the impact so that each side always spans
        // exactly fillSquareSize columns. Size 5 gives 2 and 2 (x-2..x+2), size 4 gives 2 and 1
        // (x-2..x+1), and size 0 gives 0 and -1, so no column at all.
        int halfMin = fillSquareSize / 2;
        int halfMax = fillSquareSize - halfMin - 1;

        List<int[]> columnJobs = new ArrayList<>();
        for (int x = impactPos.m_123341_() - halfMin; x <= impactPos.m_123341_() + halfMax; x++) {
            for (int z = impactPos.m_123343_() - halfMin; z <= impactPos.m_123343_() + halfMax; z++) {
                // Math.round of MIN_VALUE as a double yields that same value, so the cast keeps
                // the no-reference sentinel that the next check catches.
                int expectedY = (int) Math.round(interpolateHeight(x, z, references));
                if (expectedY == Integer.MIN_VALUE) {
                    continue;
                }
                int currentTopY = findTopNaturalY(level, x, z, minY, maxY);
                // A column with no natural block in the window counts as topped just below minY,
                // so its filling starts at minY.
                if (currentTopY == Integer.MIN_VALUE) {
                    currentTopY = minY - 1;
                }
                // Only raises terrain: columns already at or above the target height are never
                // lowered.
                if (currentTopY >= expectedY) {
                    continue;
                }
                int dx = x - impactPos.m_123341_();
                int dz = z - impactPos.m_123343_();
                // A job holds {x, z, target y, current top, squared horizontal distance}, and the
                // last field is the sort key.
                columnJobs.add(new int[]{x, z, expectedY, currentTopY, dx * dx + dz * dz});
            }
        }

        // Fill the columns closest to the impact first.
        columnJobs.sort(Comparator.comparingInt(c -> c[4]));

        int placed = 0;
        for (int[] job : columnJobs) {
            // The cap is tested here and again in the inner loop, so the last column may be only
            // partly filled when the cap runs out.
            if (placed >= maxBlocksFilled) {
                break;
            }

            int x = job[0];
            int z = job[1];
            int expectedY = job[2];
            int currentTopY = job[3];

            for (int y = currentTopY + 1; y <= expectedY && placed < maxBlocksFilled; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                // Positions that fail m_60795_ are skipped and do not count toward the cap.
                if (!level.m_8055_(pos).m_60795_()) {
                    continue;
                }
                // depth is 0 at the target surface and grows downward. For a target of 64, y=64
                // gets the surface block, 61..63 get the shallow block and 60 and below the deep
                // block.
                int depth = expectedY - y;
                level.m_7731_(pos, getBlockForDepth(depth, surfaceIsGrass, y), 3);
                placed++;
            }
        }

        return placed;
    }

    // Inverse-distance-squared weighted average of the reference heights.
    private static double interpolateHeight(int x, int z, List<int[]> references) {
        double weightedSum = 0.0;
        double totalWeight = 0.0;
        for (int[] ref : references) {
            double dx = x - ref[0];
            double dz = z - ref[1];
            double distSq = dx * dx + dz * dz;
            // The floor at 0.01 prevents division by zero when the column is itself a reference.
            // That reference then gets weight 100 and dominates the result.
            if (distSq < 0.01) {
                distSq = 0.01;
            }
            // Example: a reference at distance 1 with height 64 and one at distance 2 with height
            // 60 get weights 1 and 0.25. The result is (64 + 15) / 1.25 = 63.2, which the caller
            // rounds to 63.
            double weight = 1.0 / distSq;
            weightedSum += weight * ref[2];
            totalWeight += weight;
        }
        return totalWeight > 0 ? weightedSum / totalWeight : Integer.MIN_VALUE;
    }

    private static int findTopNaturalY(ServerLevel level, int x, int z, int minY, int maxY) {
        // Scans top-down, so the first match is the highest natural block; blocks rejected by
        // isNaturalSolidBlock are passed over as if absent.
        for (int y = maxY; y >= minY; y--) {
            if (isNaturalSolidBlock(level.m_8055_(new BlockPos(x, y, z)))) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static BlockState getBlockForDepth(int depth, boolean surfaceIsGrass, int absoluteY) {
        // Only the top layer can be f_50440_; depths 1 to 3, and a non-grass top, use f_50493_.
        if (depth == 0) {
            return surfaceIsGrass ? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_();
        }
        if (depth <= 3) {
            return Blocks.f_50493_.m_49966_();
        }
        // Below depth 3 the choice depends on absolute height: f_152550_ below y=0, f_50069_ from
        // y=0 up.
        return absoluteY < 0 ? Blocks.f_152550_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    private static boolean hasSurfaceGrass(ServerLevel level, List<int[]> references) {
        for (int[] ref : references) {
            // BlockPos takes x, y, z, so the reference's top y (ref[2]) goes in the middle
            // argument.
            if (level.m_8055_(new BlockPos(ref[0], ref[2], ref[1])).m_60734_() == Blocks.f_50440_) {
                return true;
            }
        }
        return false;
    }

    private static void notifyOwner(ServerPlayer owner, boolean success, int placed) {
        if (owner == null) {
            return;
        }
        if (success) {
            // The placed count is passed as the message's argument.
            owner.m_213846_(Component.m_237110_("message.aylelrpgdrops.gaia_fragment_restored", placed));
        } else {
            owner.m_213846_(Component.m_237115_("message.aylelrpgdrops.gaia_fragment_nothing"));
        }
    }

    private static boolean isNaturalSolidBlock(BlockState state) {
        Block block = state.m_60734_();
        // This list and the four tags define "terrain" for both the reference scan and each
        // column's current top, so changing it shifts which holes get filled.
        return block == Blocks.f_50493_
                || block == Blocks.f_50440_
                || block == Blocks.f_50546_
                || block == Blocks.f_152549_
                || block == Blocks.f_50069_
                || block == Blocks.f_50652_
                || block == Blocks.f_50334_
                || block == Blocks.f_50228_
                || block == Blocks.f_50122_
                || block == Blocks.f_49992_
                || block == Blocks.f_49993_
                || block == Blocks.f_49994_
                || block == Blocks.f_50129_
                || block == Blocks.f_152550_
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13062_);
    }
}

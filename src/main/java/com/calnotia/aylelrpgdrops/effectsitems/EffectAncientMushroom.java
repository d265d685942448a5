/*
 * Turns the Valesteria tree generator into a giant red mushroom, using stem blocks for the trunk
 * and arms and red mushroom blocks for the caps. Growing a sapling returns nearby mushroom
 * saplings as spores, clears the sapling and starts the ancestral growth at its position. The
 * canopy and arm hooks draw every layer through placeDisc and the canReplacedByTrunk rule. Once
 * grown, the mushroom registers satellites, whose count follows computeActiveArms and whose shapes
 * cycle through four preset profiles.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.blocks.ModBlocks;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData;
import com.calnotia.aylelrpgdrops.world.SatelliteGrowthData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EffectAncientMushroom extends EffectValesteriaTree {

    /**
     * The chance, per arm, that growBranchStage draws the long, steep tower shape instead of a
     * short, low arm.
     */
    private static final float TOWER_ARM_CHANCE = 0.45f;

    /**
     * These are the dimensions of the full-size mushroom, and each satellite profile below
     * overrides them.
     */
    @Override
    public int getTrunkHeight()              { return 32; }
    @Override
    public float getTrunkBaseRadius()        { return 3.5f; }
    @Override
    public float getTrunkTopRadius()         { return 2.0f; }
    @Override
    public int getCanopyRadius()             { return 4; }
    @Override
    public int getCanopyYOffset()            { return 0; }
    @Override
    public int getBranchCount()              { return 6; }
    @Override
    public int getBranchLength()             { return 13; }
    @Override
    public float getBranchStartRatio()       { return 0.25f; }
    @Override
    public int getBranchFoliageRadius()      { return 9; }
    @Override
    public int getBranchRadius()             { return 3; }

    @Override
    public int getGrowthDelayTicks() {
        // The delay comes from the config and defaults to 24,000 ticks; a config value below 20 is
        // raised to 20, so zero or a negative number still leaves a one-second wait.
        return Math.max(20, JsonConfigManager.getGiantInt("ancient_mushroom", "growth_delay_ticks", 24_000));
    }

    @Override
    public boolean growWithOwnGenerator(ServerLevel level, BlockPos saplingPos) {
        // The refund radius comes from the config (default 24) and is clamped at zero. At zero
        // only the centre column is left, and it is skipped, so nothing is refunded.
        int r = Math.max(0, JsonConfigManager.getGiantInt("ancient_mushroom", "neighbor_spore_refund_radius", 24));
        Block sapling = ModBlocks.ANCIENT_MUSHROOM_SAPLING.get();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // This skips the whole centre column, not only the sapling block, so saplings
                // stacked straight above or below it are left alone.
                if (dx == 0 && dz == 0) continue;
                p.set(saplingPos.getX() + dx, saplingPos.getY(), saplingPos.getZ() + dz);
                // The check runs once per column at the sapling's height, since the chunk depends
                // only on x and z; columns in unloaded chunks are skipped rather than read.
                if (!level.hasChunkAt(p)) continue;
                // The search reaches four blocks up and down, so the default radius gives 49 by 49
                // columns of 9 blocks each.
                for (int dy = -4; dy <= 4; dy++) {
                    p.setY(saplingPos.getY() + dy);
                    if (level.getBlockState(p).is(sapling)) {
                        // Each other mushroom sapling in range is removed without drops and
                        // replaced by a single spore item.
                        level.removeBlock(p, false);
                        Block.popResource(level, p, new ItemStack(ModItems.ANCIENT_MUSHROOM_SPORE.get()));
                    }
                }
            }
        }
        // The sapling itself is cleared before ancestral growth starts at its position, and the
        // method always returns true.
        level.removeBlock(saplingPos, false);
        AncientGiantGrowthData.startMushroomAncestral(level, saplingPos);
        return true;
    }

    /**
     * This is the radius of the main cap at its widest layer, read by growCanopyStage, and each
     * satellite profile sets its own.
     */
    protected int getCentralCapRadius() { return 14; }

    @Override
    protected boolean canReplacedByTrunk(ServerLevel level, BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.MUSHROOM_STEM) || existing.is(Blocks.RED_MUSHROOM_BLOCK)) return false;
        return existing.canBeReplaced() || existing.is(BlockTags.LEAVES);
    }

    @Override
    protected boolean canReplacedByLeaf(ServerLevel level, BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.MUSHROOM_STEM) || existing.is(Blocks.RED_MUSHROOM_BLOCK)) return false;
        return existing.canBeReplaced();
    }

    @Override
    public BlockState getTrunkBlock() {
        return Blocks.MUSHROOM_STEM.defaultBlockState();
    }

    @Override
    public BlockState getLeafBlock() {
        return Blocks.RED_MUSHROOM_BLOCK.defaultBlockState();
    }

    @Override
    public boolean supportsSatellites() { return true; }

    @Override
    public ResourceLocation getSatelliteSaplingBlockId() {
        return ResourceLocation.tryParse("aylelrpgdrops:ancient_mushroom_sapling");
    }

    @Override
    public int getSatelliteCount(float parentScale) {
        // There is one more satellite than there are arms, at most 7. For example, scale 1.0 gives
        // 2 satellites and scale 1.5 gives 3 arms and 4 satellites.
        return Math.min(7, computeActiveArms(parentScale) + 1);
    }

    @Override
    public void onTreeGrown(ServerLevel level, BlockPos growthBase, float scale) {
        SatelliteGrowthData.get(level).registerSatellites(level, growthBase, this, scale);
    }

    /**
     * The small satellite has an 8-block trunk, no branches and cap radius 8, with the canopy
     * centred one block below the trunk top. Every profile uses a fixed 24,000-tick delay instead
     * of the config value.
     */
    public static final EffectAncientMushroom PROFIL_PETIT = new EffectAncientMushroom() {
        @Override public int getTrunkHeight()                { return 8; }
        @Override public float getTrunkBaseRadius()          { return 2.0f; }
        @Override public float getTrunkTopRadius()           { return 1.8f; }
        @Override public int getCanopyRadius()               { return 4; }
        @Override public int getCanopyYOffset()              { return -1; }
        @Override public int getBranchCount()                { return 0; }
        @Override public int getBranchLength()               { return 13; }
        @Override public float getBranchStartRatio()         { return 0.25f; }
        @Override public int getBranchFoliageRadius()        { return 9; }
        @Override public int getBranchRadius()               { return 3; }
        @Override protected int getCentralCapRadius()        { return 8; }
        @Override public int getGrowthDelayTicks()           { return 24_000; }
    };

    /**
     * The medium satellite has a 20-block trunk, two branches and cap radius 10.
     */
    public static final EffectAncientMushroom PROFIL_MOYEN = new EffectAncientMushroom() {
        @Override public int getTrunkHeight()                { return 20; }
        @Override public float getTrunkBaseRadius()          { return 2.5f; }
        @Override public float getTrunkTopRadius()           { return 1.5f; }
        @Override public int getCanopyRadius()               { return 4; }
        @Override public int getCanopyYOffset()              { return 0; }
        @Override public int getBranchCount()                { return 2; }
        @Override public int getBranchLength()               { return 13; }
        @Override public float getBranchStartRatio()         { return 0.25f; }
        @Override public int getBranchFoliageRadius()        { return 9; }
        @Override public int getBranchRadius()               { return 3; }
        @Override protected int getCentralCapRadius()        { return 10; }
        @Override public int getGrowthDelayTicks()           { return 24_000; }
    };

    /**
     * The tower satellite is the tallest at 45 blocks, with one branch and a narrow cap radius of
     * 6.
     */
    public static final EffectAncientMushroom PROFIL_TOUR = new EffectAncientMushroom() {
        @Override public int getTrunkHeight()                { return 45; }
        @Override public float getTrunkBaseRadius()          { return 2.5f; }
        @Override public float getTrunkTopRadius()           { return 2.0f; }
        @Override public int getCanopyRadius()               { return 4; }
        @Override public int getCanopyYOffset()              { return 0; }
        @Override public int getBranchCount()                { return 1; }
        @Override public int getBranchLength()               { return 13; }
        @Override public float getBranchStartRatio()         { return 0.25f; }
        @Override public int getBranchFoliageRadius()        { return 9; }
        @Override public int getBranchRadius()               { return 3; }
        @Override protected int getCentralCapRadius()        { return 6; }
        @Override public int getGrowthDelayTicks()           { return 24_000; }
    };

    /**
     * This satellite centres its canopy three blocks below the trunk top and has cap radius 4,
     * with its own canopy profile.
     */
    public static final EffectAncientMushroom PROFIL_LARME = new EffectAncientMushroom() {
        @Override public int getTrunkHeight()                { return 18; }
        @Override public float getTrunkBaseRadius()          { return 2.2f; }
        @Override public float getTrunkTopRadius()           { return 1.2f; }
        @Override public int getCanopyRadius()               { return 6; }
        @Override public int getCanopyYOffset()              { return -3; }
        @Override public int getBranchCount()                { return 0; }
        @Override public int getBranchLength()               { return 13; }
        @Override public float getBranchStartRatio()         { return 0.25f; }
        @Override public int getBranchFoliageRadius()        { return 9; }
        @Override public int getBranchRadius()               { return 3; }
        @Override protected int getCentralCapRadius()        { return 4; }
        @Override public int getGrowthDelayTicks()           { return 24_000; }

        @Override
        protected void growCanopyStage(ServerLevel level, BlockPos basePos, int canopyStage, RandomSource random) {
            int r = getCanopyRadius();
            int dy = canopyStage - r;
            int centerY = basePos.getY() + getTrunkHeight() + getCanopyYOffset();
            int y = centerY + dy;

            // Progress runs from 0 at stage 0 to 1 at stage 2r, and the radius falls off
            // quadratically. With cap radius 4 and r 6, stage 0 gives 4, stage 6 gives 3 and stage
            // 12 gives 0, which is clamped to 0.5.
            float progress = (float) canopyStage / (r * 2);
            float horizRadius = getCentralCapRadius() * (1f - progress * progress);
            // At radius 0.5 placeDisc fills only the centre block, so the top narrows to a single
            // block.
            horizRadius = Math.max(0.5f, horizRadius);

            // Layers more than two below the canopy centre are stem, which with r 6 means stages 0
            // to 3.
            BlockState block = dy < -2
                    ? Blocks.MUSHROOM_STEM.defaultBlockState()
                    : Blocks.RED_MUSHROOM_BLOCK.defaultBlockState();
            placeDisc(level, basePos.getX(), y, basePos.getZ(), horizRadius, block);
        }
    };

    /**
     * These are the satellite shapes in index order, cycled through by getSatelliteProfile.
     */
    private static final EffectAncientMushroom[] SATELLITE_PROFILES = {
            PROFIL_PETIT, PROFIL_MOYEN, PROFIL_TOUR, PROFIL_LARME
    };

    @Override
    public EffectValesteriaTree getSatelliteProfile(int profileIndex) {
        // The index wraps modulo 4, so index 4 selects PROFIL_PETIT again. It must not be
        // negative, because Java's remainder would then be negative too.
        return SATELLITE_PROFILES[profileIndex % SATELLITE_PROFILES.length];
    }

    @Override
    protected void growCanopyStage(ServerLevel level, BlockPos basePos, int canopyStage, RandomSource random) {
        int r = getCanopyRadius();
        // dy is the layer's offset from the canopy centre (trunk top plus offset), so stage r is
        // the centre layer and lower stages lie below it.
        int dy = canopyStage - r;
        int centerY = basePos.getY() + getTrunkHeight() + getCanopyYOffset();
        int y = centerY + dy;

        float horizRadius;
        // At or below the centre the radius shrinks 7% per layer, and above it falls linearly
        // toward 40% at dy = r + 1. With cap radius 14 and r 4, dy -4 gives 10.08, dy 0 gives 14
        // and dy 4 gives 7.28.
        if (dy <= 0) {
            horizRadius = getCentralCapRadius() * (1f - Math.abs(dy) * 0.07f);
        } else {
            horizRadius = getCentralCapRadius() * (1f - (float) dy / (r + 1) * 0.6f);
        }

        // Layers below the centre use stem blocks, which gives the red top a stem-block underside.
        BlockState block = dy < 0
                ? Blocks.MUSHROOM_STEM.defaultBlockState()
                : Blocks.RED_MUSHROOM_BLOCK.defaultBlockState();

        placeDisc(level, basePos.getX(), y, basePos.getZ(), horizRadius, block);
    }

    @Override
    protected void growBranchStage(ServerLevel level, BlockPos basePos, int branchIndex, float scale) {
        int activeArms = computeActiveArms(scale);
        // Only arm indices below computeActiveArms(scale) draw anything, and higher indices return
        // at once.
        if (branchIndex >= activeArms) return;

        // Seeded per position and arm so every stage regrows the same arm shape
        RandomSource rng = RandomSource.create(basePos.asLong() ^ ((long) branchIndex * 0x9E3779B97F4A7C15L));
        // The arms are spread evenly around the trunk and then jittered by up to an eighth of the
        // spacing either way. With 4 arms the base angles are 0, π/2, π and 3π/2, and the jitter
        // stays within ±π/16.
        double baseAngle = 2.0 * Math.PI * branchIndex / activeArms;
        double angle = baseAngle + (rng.nextDouble() - 0.5) * (Math.PI / activeArms * 0.5);

        // The rng draws must stay in this order, or the same seed would yield a different arm.
        boolean isTower = rng.nextFloat() < TOWER_ARM_CHANCE;

        final float startRatio;
        final int length;
        final float riseFactor;
        int capRadius;

        // With default values, tower arms start at 25–45% of the trunk height, run 19–25 blocks,
        // rise 55–80% and get cap radius 11–13. Other arms start at 55–80%, run 9–12 blocks, rise
        // 10–30% and get cap radius 8–10.
        if (isTower) {
            startRatio = 0.25f + rng.nextFloat() * 0.20f;
            length = getBranchLength() + 6 + rng.nextInt(7);
            riseFactor = 0.55f + rng.nextFloat() * 0.25f;
            capRadius = getBranchFoliageRadius() + 2 + rng.nextInt(3);
        } else {
            startRatio = 0.55f + rng.nextFloat() * 0.25f;
            length = getBranchLength() - 4 + rng.nextInt(4);
            riseFactor = 0.10f + rng.nextFloat() * 0.20f;
            capRadius = getBranchFoliageRadius() - 1 + rng.nextInt(3);
        }

        // For example, a trunk of 32 and a start ratio of 0.25 put the arm's base 8 blocks above
        // basePos.
        int armBaseY = basePos.getY() + Math.round(getTrunkHeight() * startRatio);
        int br = getBranchRadius();

        for (int step = 1; step <= length; step++) {
            int bx = basePos.getX() + (int) Math.round(Math.cos(angle) * step);
            int bz = basePos.getZ() + (int) Math.round(Math.sin(angle) * step);
            float t = (float) step / length;
            // Height grows with t squared, so the arm leaves the trunk nearly flat and bends
            // upward toward the tip. The total rise uses getBranchLength, not the randomized
            // length, so 13 × 0.6 gives 7 at the tip after truncation.
            int by = armBaseY + (int) (getBranchLength() * riseFactor * t * t);

            // Each step stamps a flat disc of radius br at height by; radius 3 covers 29 blocks,
            // so the arm is a run of overlapping horizontal slices.
            for (int ox = -br; ox <= br; ox++) {
                for (int oz = -br; oz <= br; oz++) {
                    if (ox * ox + oz * oz > br * br) continue;
                    BlockPos bPos = new BlockPos(bx + ox, by, bz + oz);
                    if (canReplacedByTrunk(level, bPos)) {
                        level.setBlock(bPos, getTrunkBlock(), 3);
                    }
                }
            }
        }

        int tipX = basePos.getX() + (int) Math.round(Math.cos(angle) * length);
        int tipZ = basePos.getZ() + (int) Math.round(Math.sin(angle) * length);
        // The cap sits two blocks above the rise reached at the last step.
        int tipY  = armBaseY + (int) (getBranchLength() * riseFactor) + 2;

        // The cap radius never exceeds the branch foliage radius plus 4, which is 13 by default.
        capRadius = Math.min(getBranchFoliageRadius() + 4, capRadius);
        placeArmCap(level, new BlockPos(tipX, tipY, tipZ), capRadius);
    }

    /**
     * This builds a five-layer dome. A stem disc at 88% of the radius goes just under the centre,
     * the full red disc at the centre, then red discs at 70%, 45% and 20% above, so radius 10
     * gives 8.8, 10, 7, 4.5 and 2.
     */
    private void placeArmCap(ServerLevel level, BlockPos center, int radius) {
        placeDisc(level, center.getX(), center.getY() - 1, center.getZ(), radius * 0.88f, Blocks.MUSHROOM_STEM.defaultBlockState());
        placeDisc(level, center.getX(), center.getY(),     center.getZ(), radius,        Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
        placeDisc(level, center.getX(), center.getY() + 1, center.getZ(), radius * 0.70f, Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
        placeDisc(level, center.getX(), center.getY() + 2, center.getZ(), radius * 0.45f, Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
        placeDisc(level, center.getX(), center.getY() + 3, center.getZ(), radius * 0.20f, Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
    }

    protected void placeDisc(ServerLevel level, int cx, int y, int cz, float radius, BlockState block) {
        // The loop scans a square of side 2·ceil(radius)+1 and keeps points whose squared distance
        // is within the float radius squared. Every block, cap blocks included, must pass
        // canReplacedByTrunk and is set with flag 3 (block update plus client sync).
        int ri = (int) Math.ceil(radius);
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                BlockPos pos = new BlockPos(cx + dx, y, cz + dz);
                if (canReplacedByTrunk(level, pos)) {
                    level.setBlock(pos, block, 3);
                }
            }
        }
    }

    /**
     * Arms are one per 0.25 of scale above 1.0, rounded, plus one, clamped to 1–6. Scale 1.0 gives
     * 1, 1.5 gives 3, any scale below 1.125 gives 1, and 2.25 or more gives 6.
     */
    public static int computeActiveArms(float scale) {
        return Math.min(6, Math.max(1,
                Math.round((scale - 1.0f) / 0.25f) + 1));
    }
}

/*
 * Sets up the Valesteria generator as a giant oak with oak logs and leaves: a 22-block trunk
 * tapering from radius 3 to 1 and seven 14-block branches starting at 60% of the height. Growing a
 * sapling returns nearby ancient oak saplings as seeds, clears the sapling and starts the oak
 * ancestral growth. No generation hooks are overridden here.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.blocks.ModBlocks;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EffectAncientOak extends EffectValesteriaTree {

    @Override public int getTrunkHeight()                { return 22; }
    @Override public float getTrunkBaseRadius()          { return 3.0f; }
    @Override public float getTrunkTopRadius()           { return 1.0f; }
    @Override public int getCanopyRadius()               { return 7; }
    @Override public int getCanopyYOffset()              { return 2; }
    @Override public int getBranchCount()                { return 7; }
    @Override public int getBranchLength()               { return 14; }
    @Override public float getBranchStartRatio()         { return 0.60f; }
    @Override public int getBranchFoliageRadius()        { return 5; }
    @Override public int getBranchRadius()               { return 2; }

    @Override
    public int getGrowthDelayTicks() {
        // The delay is read from the ancient_oak config, defaults to 24,000 ticks and is never
        // below 20.
        return Math.max(20, JsonConfigManager.getGiantInt("ancient_oak", "growth_delay_ticks", 24_000));
    }

    @Override
    public boolean growWithOwnGenerator(ServerLevel level, BlockPos saplingPos) {
        // Refunds run while the sapling is still in place, but the centre-column skip leaves it
        // untouched; it is removed just after.
        refundNearbyAncientOakSaplings(level, saplingPos);
        level.removeBlock(saplingPos, false);
        AncientGiantGrowthData.startOakAncestral(level, saplingPos);
        return true;
    }

    private static void refundNearbyAncientOakSaplings(ServerLevel level, BlockPos center) {
        // The radius comes from the oak's own config key (default 24) and is clamped at zero. The
        // search covers that square, four blocks up and down, and skips unloaded columns and the
        // centre column.
        int r = Math.max(0, JsonConfigManager.getGiantInt("ancient_oak", "neighbor_seed_refund_radius", 24));
        Block sapling = ModBlocks.ANCIENT_OAK_SAPLING.get();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx == 0 && dz == 0) continue;
                p.set(center.getX() + dx, center.getY(), center.getZ() + dz);
                if (!level.hasChunkAt(p)) continue;
                for (int dy = -4; dy <= 4; dy++) {
                    p.setY(center.getY() + dy);
                    if (level.getBlockState(p).is(sapling)) {
                        // Each sapling found is removed without drops and replaced by one ancient
                        // oak seed item.
                        level.removeBlock(p, false);
                        Block.popResource(level, p,
                                new ItemStack(ModItems.ANCIENT_OAK_SEED.get()));
                    }
                }
            }
        }
    }

    @Override
    public BlockState getTrunkBlock() {
        return Blocks.OAK_LOG.defaultBlockState();
    }

    @Override
    public BlockState getLeafBlock() {
        return Blocks.OAK_LEAVES.defaultBlockState();
    }
}

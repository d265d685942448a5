/*
 * Base block for saplings that each hold an EffectValesteriaTree and hand their growth to an
 * AbstractValesteriaSaplingBlockEntity at their position. Subclasses create that entity in
 * m_142194_. The ticker from m_142354_ then calls tick on it on the server, and the bonemeal
 * overrides check and advance growth through the same entity. The block may only stand on a block
 * that matches the tag or one of six listed blocks. m_7417_ replaces it with the default state of
 * Blocks.f_50016_ when the block below changes and that check fails.
 */
package com.calnotia.aylelrpgdrops.blocks;

import com.calnotia.aylelrpgdrops.effectsitems.EffectValesteriaTree;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class AbstractValesteriaSaplingBlock extends BaseEntityBlock implements BonemealableBlock {

    /**
     * Box from corner (2, 0, 2) to (14, 12, 14), shared by all instances and returned from m_5940_
     * whatever the state or position.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    /**
     * Set once by the subclass constructor; each subclass passes the same static TREE that it
     * gives to the block entities it creates.
     */
    private final EffectValesteriaTree tree;

    protected AbstractValesteriaSaplingBlock(EffectValesteriaTree tree, BlockBehaviour.Properties properties) {
        super(properties);
        this.tree = tree;
    }

    public EffectValesteriaTree getTree() {
        return tree;
    }

    @Override
    public abstract BlockEntity m_142194_(BlockPos pos, BlockState state);

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When m_5776_ is true no ticker is returned, so the lambda only runs in the other branch,
        // which is why it can cast the level to ServerLevel.
        if (level.m_5776_()) return null;
        return (lvl, pos, st, be) -> {
            // A block entity of any other type is skipped rather than failing the cast.
            if (be instanceof AbstractValesteriaSaplingBlockEntity saplingBE) {
                saplingBE.tick((ServerLevel) lvl, pos);
            }
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below, reached through m_7495_, decides whether the sapling can
        // stay.
        BlockState below = level.m_8055_(pos.m_7495_());

        // The tag is tested first, then six specific blocks; the first match returns true, and if
        // none match the result is false.
        if (below.m_204336_(BlockTags.f_144274_)) return true;
        if (below.m_60713_(Blocks.f_50093_)) return true;
        if (below.m_60713_(Blocks.f_49992_)) return true;
        if (below.m_60713_(Blocks.f_49994_)) return true;
        if (below.m_60713_(Blocks.f_220864_)) return true;
        if (below.m_60713_(Blocks.f_50129_)) return true;
        if (below.m_60713_(Blocks.f_152481_)) return true;

        return false;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState,
                              LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        // Only an update from below re-runs the support check; updates from the other sides go to
        // the parent's handling.
        if (facing == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, facing, facingState, level, pos, facingPos);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        BlockEntity be = level.m_7702_(pos);
        // Bonemeal is accepted only while the entity reports that growth is incomplete; if there
        // is no matching entity, the answer is false.
        if (be instanceof AbstractValesteriaSaplingBlockEntity saplingBE) {
            return !saplingBE.isGrowthComplete();
        }
        return false;
    }

    /**
     * Returns true whatever the random source gives, so no chance roll is applied here.
     */
    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockEntity be = level.m_7702_(pos);
        // The block entity owns the bonemeal progress; a missing or different entity makes this
        // call do nothing.
        if (be instanceof AbstractValesteriaSaplingBlockEntity saplingBE) {
            saplingBE.applyBonemeal(level, pos);
        }
    }
}

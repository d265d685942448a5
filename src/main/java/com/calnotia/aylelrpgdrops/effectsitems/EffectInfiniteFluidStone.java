/*
 * Handles use of a fluid stone that removes and places source blocks of one given fluid; the stack
 * is never shrunk. On the server, a normal use first tries to pick up a matching source the player
 * is looking at. If that fails, or the player is sneaking, it resolves a target cell and tries to
 * place a source there. Reach and the sneak fallback distance are read from config per item id.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EffectInfiniteFluidStone {
    private EffectInfiniteFluidStone() {}

    public static InteractionResultHolder<ItemStack> handleUse(Level level, Player player, InteractionHand hand, String itemId, Fluid fluid) {
        ItemStack stack = player.m_21120_(hand);
        // When f_46443_ is set, the call returns at once with the stack and does nothing to the
        // world.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        double reachBlocks = JsonConfigManager.getInfiniteFluidStoneReachBlocks(itemId);
        boolean sneaking = player.m_6144_();

        // Sneaking skips pickup entirely, so a sneaking player can place into or beside existing
        // fluid.
        if (!sneaking && tryPickupSource(level, player, stack, reachBlocks, fluid)) {
            return InteractionResultHolder.m_19090_(stack);
        }

        BlockPos targetPos = resolveTargetPos(level, player, itemId, reachBlocks, sneaking, fluid);
        if (tryPlaceSource(level, player, stack, targetPos, fluid)) {
            return InteractionResultHolder.m_19090_(stack);
        }

        return InteractionResultHolder.m_19096_(stack);
    }

    private static boolean tryPickupSource(Level level, Player player, ItemStack stack, double reachBlocks, Fluid fluid) {
        // SOURCE_ONLY makes the trace stop on source fluid cells, so flowing fluid is looked
        // through.
        BlockHitResult hit = traceView(level, player, reachBlocks, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }

        BlockPos pos = hit.m_82425_();
        FluidState fluidState = level.m_6425_(pos);
        // A stone only collects its own fluid: the state must pass m_76170_ and match the given
        // fluid.
        if (!fluidState.m_76170_() || fluidState.m_76152_() != fluid) {
            return false;
        }

        // A matching fluid state inside some other block, such as a waterlogged one, is not
        // removed; only a LiquidBlock is.
        if (!(level.m_8055_(pos).m_60734_() instanceof LiquidBlock)) {
            return false;
        }

        // The hit face is passed to the permission check here, while placement always passes UP.
        if (!mayModify(level, player, stack, pos, hit.m_82434_())) {
            return false;
        }

        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        level.m_5594_(null, pos, getPickupSound(fluid), SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_142346_(player, GameEvent.f_157816_, pos);
        return true;
    }

    // Sneaking traces through any fluid and falls back to a configured distance; otherwise fluids are ignored.
    private static BlockPos resolveTargetPos(Level level, Player player, String itemId, double reachBlocks, boolean sneaking, Fluid fluid) {
        if (sneaking) {
            BlockHitResult sneakHit = traceView(level, player, reachBlocks, ClipContext.Fluid.ANY);
            if (sneakHit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos pos = sneakHit.m_82425_();
                // If the hit cell itself can take the fluid, place there. Otherwise use the
                // neighbour on the hit face, so looking at the top of a solid block targets the
                // cell above it.
                if (isReplaceableAt(level, pos, fluid)) {
                    return pos;
                }
                return pos.m_121945_(sneakHit.m_82434_());
            }

            // Nothing was hit within reach, so the target is the cell at the configured distance
            // along the view, possibly in mid-air.
            double fallbackDistance = JsonConfigManager.getInfiniteFluidStoneSneakFallbackDistanceBlocks(itemId);
            return pointInFront(player, fallbackDistance);
        }

        BlockHitResult hit = traceView(level, player, reachBlocks, ClipContext.Fluid.NONE);
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.m_82425_();
            return isReplaceableAt(level, pos, fluid) ? pos : pos.m_121945_(hit.m_82434_());
        }

        // Same fallback for non-sneaking use, but at full reach instead of the sneak distance.
        return pointInFront(player, reachBlocks);
    }

    private static boolean tryPlaceSource(Level level, Player player, ItemStack stack, BlockPos pos, Fluid fluid) {
        // Checks run in order: the level test on the position, then permission, then
        // replaceability. Any failure returns false and handleUse reports failure.
        if (!level.m_46739_(pos)) {
            return false;
        }
        if (!mayModify(level, player, stack, pos, Direction.UP)) {
            return false;
        }
        if (!isReplaceableAt(level, pos, fluid)) {
            return false;
        }

        // Water into a level whose dimension flag f_63857_ is set is refused with a sound, and
        // nothing is placed.
        if (fluid == Fluids.f_76193_ && level.m_6042_().f_63857_()) {
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5F, 2.6F);
            return false;
        }

        level.m_7731_(pos, fluid.m_76145_().m_76188_(), 11);
        level.m_5594_(null, pos, getPlaceSound(fluid), SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_142346_(player, GameEvent.f_157769_, pos);
        return true;
    }

    private static BlockHitResult traceView(Level level, Player player, double reachBlocks, ClipContext.Fluid fluidHandling) {
        Vec3 eyePosition = player.m_146892_();
        // The end point is the eye position plus the look vector times reach, so reach 5 looking
        // straight down ends 5 blocks below the eyes.
        Vec3 endPosition = eyePosition.m_82549_(player.m_20252_(1.0F).m_82490_(reachBlocks));
        return level.m_45547_(new ClipContext(eyePosition, endPosition, ClipContext.Block.OUTLINE, fluidHandling, player));
    }

    private static BlockPos pointInFront(Player player, double distance) {
        return BlockPos.m_274446_(player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(distance)));
    }

    private static boolean isReplaceableAt(Level level, BlockPos pos, Fluid fluid) {
        BlockState state = level.m_8055_(pos);
        // A cell is replaceable when it passes m_60795_ or reports it can be replaced by this
        // fluid.
        return state.m_60795_() || state.m_60722_(fluid);
    }

    private static boolean mayModify(Level level, Player player, ItemStack stack, BlockPos pos, Direction direction) {
        // Both the level's per-player check and the player's own check for this position and face
        // must pass.
        return level.m_7966_(player, pos) && player.m_36204_(pos, direction, stack);
    }

    private static SoundEvent getPickupSound(Fluid fluid) {
        // Any fluid other than f_76195_ gets the second sound, so there are only two sound
        // choices.
        return fluid == Fluids.f_76195_ ? SoundEvents.f_11783_ : SoundEvents.f_11781_;
    }

    private static SoundEvent getPlaceSound(Fluid fluid) {
        return fluid == Fluids.f_76195_ ? SoundEvents.f_11780_ : SoundEvents.f_11778_;
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with an amount (1..8); sources hold 8. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76170_() {
        return type.m_7444_(this);
    }

    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    public float m_76182_() {
        return amount / 9.0F;
    }

    /** A full cell when the same fluid lies above, else the own height. */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        return type.m_6212_(level.m_6425_(pos.m_7494_()).m_76152_()) ? 1.0F : m_76182_();
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.m_205067_(tag);
    }

    public BlockState m_76188_() {
        if (m_76178_()) return Blocks.f_50016_.m_49966_();
        BlockState block = type.legacyBlock();
        if (block.m_60734_() instanceof LiquidBlock) {
            // Any falling state gives level 8; Minecraft's FlowingFluid adds 8 to 8 minus the
            // amount, so the two agree only when a falling state holds 8.
            int level = m_76170_() ? 0 : falling ? 8 : 8 - amount;
            return block.m_61124_(LiquidBlock.f_54688_, level);
        }
        return block;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + (falling ? ", falling" : "") + "}";
    }
}

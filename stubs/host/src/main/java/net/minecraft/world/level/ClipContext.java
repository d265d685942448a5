// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    /** Whether the ray stops on the block of this state (treated as a full cell). */
    public boolean standInHitsBlock(BlockState state) {
        if (state.m_60795_()) return false;
        return switch (block) {
            case OUTLINE, VISUAL -> !(state.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock);
            // FALLDAMAGE_RESETTING shares COLLIDER's test here; the game stops only on blocks in
            // the fall-damage-resetting tag and treats those as full cubes.
            case COLLIDER, FALLDAMAGE_RESETTING -> state.m_60734_().standInIsFullCollision(state);
        };
    }

    public boolean standInHitsFluid(FluidState state) {
        return fluid.m_45731_(state);
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean m_45731_(FluidState state) {
            if (state.m_76178_()) return false;
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> true;
                case WATER -> state.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
            };
        }
    }
}

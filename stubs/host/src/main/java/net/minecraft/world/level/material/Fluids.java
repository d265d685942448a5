// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Empty, water and lava (source and flowing), registered as minecraft:&lt;name&gt; in BuiltInRegistries.FLUID. */
public class Fluids {
    public static final Fluid f_76191_ = register("empty", new StandInFluid(() -> Blocks.f_50016_.m_49966_(), "empty", false));
    public static final Fluid f_76192_ = register("flowing_water", new StandInFluid(() -> Blocks.WATER.m_49966_(), "water", false));
    public static final Fluid f_76193_ = register("water", new StandInFluid(() -> Blocks.WATER.m_49966_(), "water", true));
    public static final Fluid f_76194_ = register("flowing_lava", new StandInFluid(() -> Blocks.LAVA.m_49966_(), "lava", false));
    public static final Fluid f_76195_ = register("lava", new StandInFluid(() -> Blocks.LAVA.m_49966_(), "lava", true));

    static {
        TagContents.add(FluidTags.f_13131_, f_76193_, f_76192_);
        TagContents.add(FluidTags.f_13132_, f_76195_, f_76194_);
    }

    private static Fluid register(String name, Fluid fluid) {
        return BuiltInRegistries.FLUID.register(new ResourceLocation("minecraft", name), fluid);
    }

    /** The fluid state a liquid block of the given source fluid holds at a block level (0 = source). */
    public static FluidState standInState(Fluid source, int level) {
        if (level == 0) return source.m_76145_();
        Fluid flowing = source == f_76195_ ? f_76194_ : source == f_76193_ ? f_76192_ : source;
        return level >= 8 ? new FluidState(flowing, 8, true) : new FluidState(flowing, 8 - level, false);
    }

    /**
     * Unlike Minecraft's water and lava, these fluids have no tick, spread or flow logic: a fixed
     * source flag and group name alone answer m_7444_ and m_6212_.
     */
    private static final class StandInFluid extends Fluid {
        private final String group;
        private final boolean source;
        private final FluidState defaultState;

        StandInFluid(Supplier<BlockState> legacyBlock, String group, boolean source) {
            super(legacyBlock);
            this.group = group;
            this.source = source;
            this.defaultState = new FluidState(this, "empty".equals(group) ? 0 : 8, false);
        }

        @Override
        public FluidState m_76145_() {
            return defaultState;
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return source;
        }

        @Override
        public boolean m_6212_(Fluid other) {
            return other instanceof StandInFluid fluid && fluid.group.equals(group);
        }

        @Override
        public String toString() {
            ResourceLocation id = BuiltInRegistries.FLUID.m_7981_(this);
            return id == null ? group : id.toString();
        }
    }
}

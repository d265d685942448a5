// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    DimensionType m_6042_();

    boolean m_5776_();

    int m_6924_(Heightmap.Types type, int x, int z);

    default int m_141937_() {
        return m_6042_().minY();
    }

    default int m_151558_() {
        return m_6042_().minY() + m_6042_().height();
    }

    default boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return m_46859_(pos);
    }

    /** Every chunk of the stand-in is loaded: any position inside the build height answers true. */
    default boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return m_46805_(pos);
    }
}

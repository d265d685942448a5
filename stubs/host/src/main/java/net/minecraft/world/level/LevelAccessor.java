// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean isMoving);

    MinecraftServer m_7654_();

    RandomSource m_213780_();

    long m_46467_();

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return m_7731_(pos, state, flags);
    }

    default boolean removeBlock(BlockPos pos, boolean isMoving) {
        return m_7471_(pos, isMoving);
    }

    default boolean isClientSide() {
        return m_5776_();
    }
}

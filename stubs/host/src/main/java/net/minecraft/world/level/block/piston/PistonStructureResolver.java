// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The straight line of blocks a piston moves: air ends it, a replaceable block (plants, fluids, fire) ends it and is
 * destroyed, more than 12 blocks or the world's edge fail. No sticky blocks.
 */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final BlockPos startPos;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? pistonDirection : pistonDirection.m_122424_();
        this.startPos = extending ? pistonPos.m_121945_(pistonDirection) : pistonPos.m_121945_(pistonDirection, 2);
    }

    public boolean m_60422_() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            if (!level.m_46739_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) return true;
            if (pos.equals(pistonPos)) return false;
            if (state.m_247087_() || !state.m_60819_().m_76178_()) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            pos = pos.m_121945_(pushDirection);
        }
    }

    public List<BlockPos> m_60436_() {
        return toPush;
    }

    public List<BlockPos> m_60437_() {
        return toDestroy;
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    default BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    /**
     * Steps the ray cell by cell (each block counts as a full cell) and answers the first cell whose block or fluid
     * the context stops on, with the face the ray entered through; else a miss at the end point.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        // A ray whose ends coincide still tests its starting cell here; the game's traversal
        // returns a miss at once.
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double maxX = stepX > 0 ? (x + 1 - from.f_82479_) * deltaX : stepX < 0 ? (from.f_82479_ - x) * deltaX : Double.MAX_VALUE;
        double maxY = stepY > 0 ? (y + 1 - from.f_82480_) * deltaY : stepY < 0 ? (from.f_82480_ - y) * deltaY : Double.MAX_VALUE;
        double maxZ = stepZ > 0 ? (z + 1 - from.f_82481_) * deltaZ : stepZ < 0 ? (from.f_82481_ - z) * deltaZ : Double.MAX_VALUE;
        Direction face = null;
        double t = 0.0;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            // Fluids count as full cells as well, while the game clips against the fluid's own
            // height shape.
            if (context.standInHitsBlock(m_8055_(pos)) || context.standInHitsFluid(m_6425_(pos))) {
                if (face == null) {
                    return new BlockHitResult(from, nearest(-dx, -dy, -dz), pos, true);
                }
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t),
                        face, pos, false);
            }
            if (maxX <= maxY && maxX <= maxZ) {
                if (maxX > 1.0) break;
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                if (maxY > 1.0) break;
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (maxZ > 1.0) break;
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, nearest(-dx, -dy, -dz), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

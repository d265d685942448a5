// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Straight flight with gravity and drag; the first solid (non-air, non-fluid) block or living entity on the way is hit. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected float m_7139_() {
        return 0.03F;
    }

    /**
     * Unlike vanilla, this tick never turns the rotation to follow the motion, spawns no bubbles
     * in water and does not handle portals.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        HitResult hit = findHit(from, motion);
        if (hit != null) {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        Vec3 to = from.m_82549_(motion);
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 next = motion.m_82490_(m_20069_() ? 0.8D : 0.99D);
        if (!m_20068_()) next = next.m_82520_(0.0D, -m_7139_(), 0.0D);
        m_20256_(next);
    }

    private HitResult findHit(Vec3 from, Vec3 motion) {
        double length = motion.m_82553_();
        if (length < 1.0E-7D) return null;
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos previous = m_20183_();
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.m_82549_(motion.m_82490_((double) i / steps));
            BlockPos pos = new BlockPos((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_), (int) Math.floor(point.f_82481_));
            if (!pos.equals(previous)) {
                BlockState state = m_9236_().m_8055_(pos);
                // Any non-air block without fluid counts as a full cube, whereas vanilla tests
                // collision shapes, so grass stops the projectile here but not there. A block that
                // holds fluid is never hit here.
                if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                    // The hit location is the sampled point, so it can be up to 0.05 inside the
                    // block, whereas vanilla reports the exact face intersection.
                    return new BlockHitResult(point, enteredFace(previous, pos), pos, false);
                }
                previous = pos;
            }
            AABB box = new AABB(point.f_82479_ - 0.125D, point.f_82480_ - 0.125D, point.f_82481_ - 0.125D,
                    point.f_82479_ + 0.125D, point.f_82480_ + 0.125D, point.f_82481_ + 0.125D);
            // Only living entities are checked and the owner is always skipped, whereas vanilla
            // accepts any pickable entity and skips the owner only until the projectile has left
            // it.
            List<LivingEntity> hits = m_9236_().m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && e != m_19749_());
            if (!hits.isEmpty()) return new EntityHitResult(hits.get(0));
        }
        return null;
    }

    private static Direction enteredFace(BlockPos from, BlockPos to) {
        if (to.m_123341_() != from.m_123341_()) return to.m_123341_() > from.m_123341_() ? Direction.WEST : Direction.EAST;
        if (to.m_123342_() != from.m_123342_()) return to.m_123342_() > from.m_123342_() ? Direction.DOWN : Direction.UP;
        return to.m_123343_() > from.m_123343_() ? Direction.NORTH : Direction.SOUTH;
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** No path finding: a target is walked to in a straight line, one step per tick; a solid block stops the walk. */
public class PathNavigation {
    protected final Mob f_26494_;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.f_26494_ = mob;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        this.speedModifier = speed;
        return true;
    }

    public void m_26573_() {
        this.targetEntity = null;
    }

    @Nullable
    public Vec3 standInTarget() {
        return targetEntity != null ? targetEntity.m_20182_() : null;
    }

    public void m_7638_() {
        Vec3 target = standInTarget();
        if (target == null) return;
        Vec3 from = f_26494_.m_20182_();
        Vec3 delta = target.m_82546_(from);
        double distance = delta.m_82553_();
        if (distance < 0.5D || !targetEntity.m_6084_()) {
            m_26573_();
            return;
        }
        AttributeInstance speed = f_26494_.m_21051_(Attributes.f_22279_);
        double step = Math.min(distance, speedModifier * (speed == null ? 0.25D : speed.m_22135_()));
        Vec3 next = from.m_82549_(delta.m_82490_(step / distance));
        // A mob cannot walk into a solid block: the step is refused and the mob stays where it is.
        BlockPos feet = BlockPos.m_274561_(next.f_82479_, next.f_82480_, next.f_82481_);
        BlockState there = f_26494_.m_9236_().m_8055_(feet);
        if (there.m_60734_().standInIsFullCollision(there)) return;
        f_26494_.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180.0D / Math.PI) - 90.0F;
        f_26494_.m_146922_(yaw);
        f_26494_.m_5618_(yaw);
    }
}

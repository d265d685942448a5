// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class ElytraModel<T extends LivingEntity> extends AgeableListModel<T> {
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public ElytraModel(ModelPart root) {
        this.leftWing = root.m_171324_("left_wing");
        this.rightWing = root.m_171324_("right_wing");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of();
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(leftWing, rightWing);
    }

    /** Wings folded, or spread while fall flying / crouching, as vanilla poses them. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float xRot = 0.2617994F;
        float zRot = -0.2617994F;
        float y = 0F;
        if (entity.m_21255_()) {
            // Vanilla blends toward this spread pose by downward speed, smooths players' wing
            // angles over frames and adds wing yaw when crouching.
            xRot = 0.34906584F;
            zRot = -(float) Math.PI / 2F;
        } else if (entity.m_6047_()) {
            xRot = 0.6981317F;
            zRot = -(float) Math.PI / 4F;
            y = 3.0F;
        }
        leftWing.f_104201_ = y;
        leftWing.f_104203_ = xRot;
        leftWing.f_104205_ = zRot;
        rightWing.f_104201_ = y;
        rightWing.f_104203_ = xRot;
        rightWing.f_104205_ = -zRot;
    }
}

/*
 * Renders the artefact master entity through GeckoLib, using fixed geometry, texture and animation
 * resources from the mod's namespace. After the entity's animations have been applied, the head
 * bone is turned by the entity's look direction, limited to a small range so the head never swings
 * far. A glowing layer is drawn over the base model.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the master using a {@link GeoModel} loaded straight from the mod's
 * resources. The head yaw/pitch follows the entity model data, clamped.
 */
public class ArtefactMasterRenderer extends GeoEntityRenderer<ArtefactMasterEntity> {

    /**
     * Angle limits in degrees. Upward pitch is allowed a little further than downward pitch, and
     * yaw is symmetric.
     */
    private static final float MAX_PITCH_UP = 15.0F;
    private static final float MAX_PITCH_DOWN = 10.0F;
    private static final float MAX_YAW = 45.0F;

    public ArtefactMasterRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/artefact_master.geo.json");
            private final ResourceLocation tex = rl("textures/entity/artefact_master.png");
            private final ResourceLocation anim = rl("animations/artefact_master.animation.json");

            // Every instance uses the same three resources, since the entity argument is ignored.
            @Override public ResourceLocation getModelResource(ArtefactMasterEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(ArtefactMasterEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(ArtefactMasterEntity e) { return anim; }

            @Override
            public void setCustomAnimations(ArtefactMasterEntity animatable, long instanceId, AnimationState<ArtefactMasterEntity> animationState) {
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                // Leaves the animated pose untouched when the model has no "head" bone or no
                // entity model data is available.
                if (head == null) return;

                EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
                if (entityData == null) return;

                // Adds the clamped look angle, converted to radians, on top of whatever rotation
                // the animation already gave the bone. For example, netHeadYaw 60° is clamped to
                // 45° and becomes about 0.785 rad. Pitch is kept within -15° to 10°.
                head.setRotX(head.getRotX() + Mth.m_14036_(entityData.headPitch(), -MAX_PITCH_UP, MAX_PITCH_DOWN) * ((float) Math.PI / 180.0F));
                head.setRotY(head.getRotY() + Mth.m_14036_(entityData.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180.0F));
            }
        });
        this.f_114477_ = 0.45F;
        // GeckoLib's auto-glowing layer, drawn on top of the base model.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        // Every resource path here resolves in the "aylelrpgdrops" namespace.
        return new ResourceLocation("aylelrpgdrops", path);
    }
}

/*
 * Renders the collector master entity through GeckoLib, adding two behaviours on top of the
 * animated model. First, after the animations run, the head bone is turned toward the entity's
 * look direction within clamped limits. Second, an item layer draws the entity's fusion card on
 * the "card_a" and "card_b" bones, scaled down to 30%. Both bones show the same stack, and nothing
 * is drawn on them while the card is empty. A glowing layer is also added over the base model.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.CollectorMasterEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders the master using a {@link GeoModel} loaded straight from the mod's
 * resources. The fusion card is rendered on the "card_a" and "card_b" bones.
 */
public class CollectorMasterRenderer extends GeoEntityRenderer<CollectorMasterEntity> {

    /**
     * Angle limits in degrees. Pitch runs from -15° to 10° and yaw from -45° to 45°.
     */
    private static final float MAX_PITCH_UP = 15.0F;
    private static final float MAX_PITCH_DOWN = 10.0F;
    private static final float MAX_YAW = 45.0F;

    public CollectorMasterRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/collector_master.geo.json");
            private final ResourceLocation tex = rl("textures/entity/collector_master.png");
            private final ResourceLocation anim = rl("animations/collector_master.animation.json");

            @Override public ResourceLocation getModelResource(CollectorMasterEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(CollectorMasterEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(CollectorMasterEntity e) { return anim; }

            @Override
            public void setCustomAnimations(CollectorMasterEntity animatable, long instanceId, AnimationState<CollectorMasterEntity> animationState) {
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                // Returns early when there is no "head" bone or no entity model data, leaving the
                // animated pose unchanged.
                if (head == null) return;

                EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
                if (entityData == null) return;

                // Adds the clamped angle, converted to radians, to the rotation the animation set.
                // For example, a headPitch of -30° is clamped to -15°, which is about -0.262 rad.
                head.setRotX(head.getRotX() + Mth.m_14036_(entityData.headPitch(), -MAX_PITCH_UP, MAX_PITCH_DOWN) * ((float) Math.PI / 180.0F));
                head.setRotY(head.getRotY() + Mth.m_14036_(entityData.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180.0F));
            }
        });
        this.f_114477_ = 0.5F;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Asks for a stack for each bone and draws any non-null result attached to that bone.
        this.addRenderLayer(new BlockAndItemGeoLayer<>(this) {
            @Override
            protected ItemStack getStackForBone(GeoBone bone, CollectorMasterEntity animatable) {
                String boneName = bone.getName();
                // Returning null for any other bone keeps items off the rest of the model.
                if (!"card_a".equals(boneName) && !"card_b".equals(boneName)) {
                    return null;
                }
                ItemStack card = animatable.getFusionCard();
                // Nothing is drawn when m_41619_ reports the card as empty. Otherwise the same
                // card stack appears on both card bones.
                return card.m_41619_() ? null : card;
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, CollectorMasterEntity animatable) {
                // Uses the NONE display context, so no held- or ground-item transform is applied.
                return ItemDisplayContext.NONE;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, CollectorMasterEntity animatable, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
                // The 0.3 scale sits inside its own push/pop, so it affects only this card and
                // does not carry over to the next bone or layer.
                poseStack.m_85836_();
                poseStack.m_85841_(0.3F, 0.3F, 0.3F);
                super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                poseStack.m_85849_();
            }
        });
    }

    private static ResourceLocation rl(String path) {
        // Resolves each path in the "aylelrpgdrops" namespace.
        return new ResourceLocation("aylelrpgdrops", path);
    }
}

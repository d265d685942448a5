// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders a GeoAnimatable entity as GeckoLib does, minus the drawing: rotations and scale on the pose stack,
 * the animation state (moving, head angles) handed to the model's controllers and setCustomAnimations, and the
 * render layers run for each bone.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1F;
    protected float scaleHeight = 1F;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(renderLayers);
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        poseStack.m_85836_();
        LivingEntity living = entity instanceof LivingEntity l ? l : null;
        float bodyYaw = living == null ? entityYaw : Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_);
        float headYaw = living == null ? entityYaw : Mth.m_14189_(partialTick, living.f_20886_, living.f_20885_);
        float netHeadYaw = Mth.m_14177_(headYaw - bodyYaw);
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float ageInTicks = entity.f_19797_ + partialTick;
        float limbSwingAmount = living != null && living.m_6084_() ? LivingEntityRenderer.standInLimbSwingAmount(living) : 0F;
        applyRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick);
        poseStack.m_85841_(scaleWidth, scaleHeight, scaleWidth);

        // limbSwing is always 0 here. GeckoLib passes the walk animation's position for the
        // partial tick.
        AnimationState<T> state = new AnimationState<>(entity, 0F, limbSwingAmount, partialTick,
                !(limbSwingAmount > -0.15F && limbSwingAmount < 0.15F));
        state.setData(DataTickets.ENTITY_MODEL_DATA,
                new EntityModelData(entity.m_20159_(), living != null && living.m_6162_(), -netHeadYaw, -headPitch));
        model.handleAnimations(entity, entity.m_19879_(), state);

        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, bufferSource, partialTick, packedLight, OverlayTexture.f_118083_);
        }
        for (GeoBone bone : model.getAnimationProcessor().getRegisteredBones()) {
            for (GeoRenderLayer<T> layer : renderLayers) {
                layer.renderForBone(poseStack, entity, bone, bufferSource, partialTick, packedLight, OverlayTexture.f_118083_);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Only the body-yaw turn is applied. GeckoLib's applyRotations also tilts a dying entity
        // over, turns a sleeping one and flips an upside-down-named one.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - rotationYaw));
    }
}

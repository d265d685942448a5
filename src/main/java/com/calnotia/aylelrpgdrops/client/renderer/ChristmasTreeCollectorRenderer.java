/*
 * Renders the Christmas tree collector pet through GeckoLib from fixed model, texture and
 * animation files. The model is drawn at half size, and GeckoLib's auto-glowing layer is added on
 * top. No custom bone animation is applied beyond what the animation file defines.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.ChristmasTreeCollectorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the tree collector from its own GeckoLib model.
 */
public class ChristmasTreeCollectorRenderer extends GeoEntityRenderer<ChristmasTreeCollectorEntity> {

    /**
     * Passed to withScale, so the model is drawn at half its modelled size.
     */
    private static final float SCALE = 0.5F;

    public ChristmasTreeCollectorRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/christmas_tree_collector_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/christmas_tree_collector_pet.png");
            private final ResourceLocation anim = rl("animations/christmas_tree_collector_pet.animation.json");

            // Resources are the same for every instance, since the entity argument is not used.
            @Override public ResourceLocation getModelResource(ChristmasTreeCollectorEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(ChristmasTreeCollectorEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(ChristmasTreeCollectorEntity e) { return anim; }
        });
        this.f_114477_ = 0.35F;
        this.withScale(SCALE);
        // Adds glowing parts over the base model, which LivingGiftCollectorRenderer and
        // PenguinCollectorRenderer do not do.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        // Builds every path in the "aylelrpgdrops" namespace.
        return new ResourceLocation("aylelrpgdrops", path);
    }
}

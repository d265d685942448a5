/*
 * Renders the living-gift collector pet through GeckoLib from fixed model, texture and animation
 * files, drawn at 60% of its modelled size. It adds no glowing layer and no custom bone
 * adjustments, so the animation file alone drives its pose.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.LivingGiftCollectorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the living-gift collector from its own GeckoLib model.
 */
public class LivingGiftCollectorRenderer extends GeoEntityRenderer<LivingGiftCollectorEntity> {

    /**
     * Passed to withScale, so a modelled one-block height renders as 0.6 of a block.
     */
    private static final float SCALE = 0.6F;

    public LivingGiftCollectorRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/living_gift_collector_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/living_gift_collector_pet.png");
            private final ResourceLocation anim = rl("animations/living_gift_collector_pet.animation.json");

            // Each getter ignores the entity and returns the same resource for every instance.
            @Override public ResourceLocation getModelResource(LivingGiftCollectorEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(LivingGiftCollectorEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(LivingGiftCollectorEntity e) { return anim; }
        });
        this.f_114477_ = 0.3F;
        this.withScale(SCALE);
    }

    private static ResourceLocation rl(String path) {
        // Every path resolves in the "aylelrpgdrops" namespace.
        return new ResourceLocation("aylelrpgdrops", path);
    }
}

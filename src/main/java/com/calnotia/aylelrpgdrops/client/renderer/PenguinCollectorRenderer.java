/*
 * Renders the penguin collector pet through GeckoLib from fixed model, texture and animation
 * files, drawn at half its modelled size. It adds no extra layers and no custom bone adjustments,
 * so its pose comes only from the animation file.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.PenguinCollectorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the penguin collector from its own GeckoLib model.
 */
public class PenguinCollectorRenderer extends GeoEntityRenderer<PenguinCollectorEntity> {

    /**
     * Passed to withScale, halving the model's rendered size.
     */
    private static final float SCALE = 0.5F;

    public PenguinCollectorRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            private final ResourceLocation geo = rl("geo/penguin_collector_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/penguin_collector_pet.png");
            private final ResourceLocation anim = rl("animations/penguin_collector_pet.animation.json");

            // The same three resources are returned for every penguin, since the entity argument
            // is unused.
            @Override public ResourceLocation getModelResource(PenguinCollectorEntity e) { return geo; }
            @Override public ResourceLocation getTextureResource(PenguinCollectorEntity e) { return tex; }
            @Override public ResourceLocation getAnimationResource(PenguinCollectorEntity e) { return anim; }
        });
        this.f_114477_ = 0.25F;
        this.withScale(SCALE);
    }

    private static ResourceLocation rl(String path) {
        // Every path resolves in the "aylelrpgdrops" namespace.
        return new ResourceLocation("aylelrpgdrops", path);
    }
}

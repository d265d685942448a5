/*
 * Renders HorseCollectorEntity with a vanilla horse's look by passing model drawing and texture
 * lookup to an internal HorseRenderer. It draws the name label itself, at a higher position. The
 * custom name is hidden from the delegate while it renders and restored afterwards, so only this
 * class's label appears.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.entity.HorseCollectorEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class HorseRendererName extends EntityRenderer<HorseCollectorEntity> {
    private final HorseRenderer vanillaHorseRenderer;

    public HorseRendererName(EntityRendererProvider.Context context) {
        super(context);
        this.vanillaHorseRenderer = new HorseRenderer(context);
        this.f_114477_ = 0.75F;
    }

    @Override
    public void m_7392_(HorseCollectorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        Component originalName = entity.m_7770_();
        boolean originalNameVisible = entity.m_20151_();

        // The name and its visibility are cleared around the delegate call and put back right
        // after it; without the restore, the entity would lose its name on every frame.
        entity.m_6593_(null);
        entity.m_20340_(false);
        this.vanillaHorseRenderer.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        entity.m_6593_(originalName);
        entity.m_20340_(originalNameVisible);

        if (originalName != null && originalNameVisible && this.m_6512_(entity)) {
            poseStack.m_85836_();
            // The push and pop bound the 0.35 upward shift, so the shift affects only this label.
            poseStack.m_85837_(0.0D, 0.35D, 0.0D);
            super.m_7649_(entity, entity.m_5446_(), poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(HorseCollectorEntity entity) {
        return this.vanillaHorseRenderer.m_5478_(entity);
    }
}

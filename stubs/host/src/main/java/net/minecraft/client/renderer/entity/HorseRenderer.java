// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

public class HorseRenderer extends MobRenderer<Horse, EntityModel<Horse>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/horse/horse_white.png");

    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.75F);
    }

    @Override
    public ResourceLocation m_5478_(Horse entity) {
        // Vanilla picks the texture from the horse's coat variant; this stub always gives white.
        return TEXTURE;
    }
}

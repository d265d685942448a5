// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.MushroomCow;

public class MushroomCowRenderer extends MobRenderer<MushroomCow, EntityModel<MushroomCow>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/cow/red_mooshroom.png");

    public MushroomCowRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(MushroomCow entity) {
        // Vanilla picks the red or brown texture by variant; this stub always gives red.
        return TEXTURE;
    }
}

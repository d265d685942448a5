// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Parrot;

public class ParrotRenderer extends MobRenderer<Parrot, EntityModel<Parrot>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/parrot/parrot_red_blue.png");

    public ParrotRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(Parrot entity) {
        // Vanilla picks the texture from the parrot's variant; this stub always gives red_blue.
        return TEXTURE;
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Panda;

public class PandaRenderer extends MobRenderer<Panda, EntityModel<Panda>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/panda/panda.png");

    public PandaRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.9F);
    }

    @Override
    public ResourceLocation m_5478_(Panda entity) {
        // Vanilla picks the texture from the panda's genes; this stub always gives the plain one.
        return TEXTURE;
    }
}

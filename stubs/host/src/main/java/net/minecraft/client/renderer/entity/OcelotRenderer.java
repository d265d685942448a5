// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Ocelot;

public class OcelotRenderer extends MobRenderer<Ocelot, EntityModel<Ocelot>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/cat/ocelot.png");

    public OcelotRenderer(EntityRendererProvider.Context context) {
        // Uses a model that draws nothing; Minecraft bakes an OcelotModel.
        super(context, standInModel(), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Ocelot entity) {
        return TEXTURE;
    }
}

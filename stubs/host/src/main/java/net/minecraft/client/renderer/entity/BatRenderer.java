// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;

public class BatRenderer extends MobRenderer<Bat, EntityModel<Bat>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/bat.png");

    public BatRenderer(EntityRendererProvider.Context context) {
        // Uses a model that draws nothing; Minecraft bakes a BatModel.
        super(context, standInModel(), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(Bat entity) {
        return TEXTURE;
    }
}

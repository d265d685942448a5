// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Turtle;

public class TurtleRenderer extends MobRenderer<Turtle, EntityModel<Turtle>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/turtle/big_sea_turtle.png");

    public TurtleRenderer(EntityRendererProvider.Context context) {
        // Uses a model that draws nothing; Minecraft bakes a TurtleModel.
        super(context, standInModel(), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Turtle entity) {
        return TEXTURE;
    }
}

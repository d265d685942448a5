// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;

public class PigRenderer extends MobRenderer<Pig, EntityModel<Pig>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/pig/pig.png");

    /**
     * Adds no saddle layer, unlike Minecraft's PigRenderer constructor.
     */
    public PigRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Pig entity) {
        return TEXTURE;
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

public class SheepRenderer extends MobRenderer<Sheep, EntityModel<Sheep>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/sheep/sheep.png");

    /**
     * Adds no wool fur layer, unlike Minecraft's SheepRenderer constructor.
     */
    public SheepRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Sheep entity) {
        return TEXTURE;
    }
}

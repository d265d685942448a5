// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;

public class FoxRenderer extends MobRenderer<Fox, EntityModel<Fox>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/fox/fox.png");

    public FoxRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Fox entity) {
        // Vanilla picks the red, snow or sleeping texture by type and state; this stub always
        // gives red.
        return TEXTURE;
    }
}

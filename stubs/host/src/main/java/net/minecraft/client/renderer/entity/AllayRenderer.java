// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.allay.Allay;

public class AllayRenderer extends MobRenderer<Allay, EntityModel<Allay>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/allay/allay.png");

    public AllayRenderer(EntityRendererProvider.Context context) {
        // Vanilla adds a held-item layer here; this stub adds none.
        super(context, standInModel(), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Allay entity) {
        return TEXTURE;
    }
}

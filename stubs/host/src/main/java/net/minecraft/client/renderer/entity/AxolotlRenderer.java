// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.axolotl.Axolotl;

public class AxolotlRenderer extends MobRenderer<Axolotl, EntityModel<Axolotl>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_lucy.png");

    public AxolotlRenderer(EntityRendererProvider.Context context) {
        super(context, standInModel(), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Axolotl entity) {
        // Vanilla picks the texture from the axolotl's colour variant; this stub always gives
        // lucy.
        return TEXTURE;
    }
}

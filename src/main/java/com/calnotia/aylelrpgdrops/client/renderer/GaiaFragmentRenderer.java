package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.entity.GaiaFragmentProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Renderer utilisant ThrownItemRenderer — affiche le projectile sous forme de son item.
 */
public class GaiaFragmentRenderer
        extends ThrownItemRenderer<GaiaFragmentProjectileEntity> {

    public GaiaFragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}

/*
 * Adds a player render layer that draws elytra wings on the back when the server has flagged that
 * player's artefact as equipped. The flag comes from per-entity flags cached by
 * PacketServerToClientBootsState and looked up by entity id each frame. The layer draws nothing
 * when m_20145_ is true, when the flag is clear, or when the chest slot already holds
 * Items.f_42741_. Otherwise it picks a texture, sets up the elytra model from the parent model and
 * the frame's animation inputs, and renders it inside its own pose push/pop.
 */
package com.calnotia.aylelrpgdrops.client.renderer;

import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.Items;

public class ArtefactElytraOnBackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Default wing texture, used when neither player-specific texture below applies.
     */
    private static final ResourceLocation WINGS_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/elytra.png");
    /**
     * Built once per layer from the model set and reused every frame.
     */
    private final ElytraModel<AbstractClientPlayer> elytraModel;

    public ArtefactElytraOnBackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer, EntityModelSet modelSet) {
        super(renderer);
        this.elytraModel = new ElytraModel<>(modelSet.m_171103_(ModelLayers.f_171141_));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, 
                      AbstractClientPlayer player, float limbSwing, float limbSwingAmount, 
                      float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        if (player.m_20145_()) return;

        int flags = PacketServerToClientBootsState.clientFlags(player.m_19879_());
        // Bit 0x20 (32) of the cached flags marks the artefact as equipped. With other bits set
        // and this one clear, nothing is drawn.
        boolean artefactEquipped = (flags & 0x20) != 0;

        if (!artefactEquipped) return;
        // Skips drawing when the chest slot holds Items.f_42741_.
        if (player.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42741_)) return;

        ResourceLocation texture = WINGS_TEXTURE;
        
        // Texture priority: the texture from m_108563_ when m_108562_ is true, then the texture
        // from m_108561_ when m_108555_ is true and the CAPE model part is shown, otherwise
        // WINGS_TEXTURE. The null checks keep the default texture when a flag is set but no
        // texture is available.
        if (player.m_108562_() && player.m_108563_() != null) {
            texture = player.m_108563_();
        } else if (player.m_108555_() && player.m_108561_() != null && player.m_36170_(PlayerModelPart.CAPE)) {
            texture = player.m_108561_();
        }

        // The push and the small z offset are undone by the pop at the end, so the following
        // layers see an unchanged pose.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, 0.0f, 0.125f);
        
        // The parent model's state is handed to the elytra model before m_6973_ poses it with this
        // frame's limb, age and head values.
        this.m_117386_().m_102624_(this.elytraModel);
        this.elytraModel.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        VertexConsumer vertexConsumer = ItemRenderer.m_115184_(buffer, RenderType.m_110431_(texture), false, false);
        // Drawn untinted at full alpha with the light value passed in by the caller.
        this.elytraModel.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        
        poseStack.m_85849_();
    }
}

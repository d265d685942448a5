/*
 * Recolours tooltip borders on the client. When the stack's item implements
 * TooltipStyle.RarityStyledItem, its rarity is mapped through TooltipStyle.getBorderColor and
 * applied to the tooltip. Any other item keeps the border colours the event already holds.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.items.TooltipStyle;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BordureColor {

    @SubscribeEvent
    public static void onRenderTooltipColor(RenderTooltipEvent.Color event) {
        ItemStack stack = event.getItemStack();

        if (stack.m_41720_() instanceof TooltipStyle.RarityStyledItem rarityItem) {
            TooltipStyle.Rarity rarity = rarityItem.getRarity();
            int borderColor = TooltipStyle.getBorderColor(rarity);

            // Setting the same value at the start and the end gives a solid border rather than a
            // gradient.
            event.setBorderStart(borderColor);
            event.setBorderEnd(borderColor);
        }
    }
}

/*
 * Defines a rare effect artefact whose name and tooltip come from keys under
 * item.aylelrpgdrops.seraphin_feather, styled by TooltipStyle in its rarity color. Right-click in
 * the air is refused through EffectArtefactSlots.refuseRightClick, the same refusal used by the
 * other artefacts. Unlike the fixed-text artefacts, its first effect line carries a value taken
 * from EffectArtefactSlots at tooltip time.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class SeraphinFeatherItem extends Item implements TooltipStyle.RarityStyledItem {
    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.RARE;
    private static final String TRANSLATION_BASE = "item.aylelrpgdrops.seraphin_feather";
    private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

    public SeraphinFeatherItem(Properties itemProperties) {
        super(itemProperties);
    }

    @Override
    public TooltipStyle.Rarity getRarity() { return RARITY; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TooltipStyle.buildTranslatedItemName(this.m_5524_(), this.getRarity());
    }

    // Bloque le clic droit aérien : un artefact d'effet ne s'utilise pas.
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(
            net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand
    ) {
        // The refusal logic lives in EffectArtefactSlots, so changing it there changes every
        // artefact that delegates here.
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        List<Component> rpTooltip = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.5")
        );
        // Only the first effect line takes an argument: m_237110_ receives the result of
        // displayDuration("seraphin_feather") as its single parameter. The duration shown
        // therefore follows EffectArtefactSlots for that id rather than a number written in the
        // language file. The id string must match the one EffectArtefactSlots uses.
        List<Component> effectTooltip = List.of(
                Component.m_237110_(TOOLTIP_BASE + ".effect.1", new Object[]{EffectArtefactSlots.displayDuration("seraphin_feather")}),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.3")
        );
        // The rarity header, separators and gray or italic styling are applied by TooltipStyle, so
        // the lines above carry no formatting of their own.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpTooltip, effectTooltip);
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }
}

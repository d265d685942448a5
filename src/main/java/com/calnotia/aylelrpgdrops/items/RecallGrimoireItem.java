/*
 * Defines a legendary-rarity effect artefact whose name and tooltip come from keys under
 * item.aylelrpgdrops.recall_grimoire. The rarity is read through getRarity and passed to
 * TooltipStyle twice: once to color and bold the name, and once to color the rarity and effect
 * headers of the tooltip. Right-click in the air is handed to
 * EffectArtefactSlots.refuseRightClick, so this item refuses use exactly as the other effect
 * artefacts do.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class RecallGrimoireItem extends Item implements TooltipStyle.RarityStyledItem {
    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
    private static final String TRANSLATION_BASE = "item.aylelrpgdrops.recall_grimoire";
    /**
     * Every tooltip line key is this base plus .rp.N or .effect.N, so each numbered line built
     * below needs a matching entry under this base.
     */
    private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

    public RecallGrimoireItem(Properties itemProperties) {
        super(itemProperties);
    }

    @Override
    public TooltipStyle.Rarity getRarity() { return RARITY; }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name comes from the key returned by m_5524_ rather than a literal string, and is
        // styled with the rarity color plus bold.
        return TooltipStyle.buildTranslatedItemName(this.m_5524_(), this.getRarity());
    }

    // Bloque le clic droit aérien : un artefact d'effet ne s'utilise pas.
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(
            net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand
    ) {
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        // Seven flavor lines and then four effect lines; to add a line, append the next number
        // here and define its key.
        List<Component> rpTooltip = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.5"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.6"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.7")
        );
        List<Component> effectTooltip = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.3"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.4")
        );
        // The mod's block is added before the superclass call, so any lines the base Item adds
        // appear after the effect section.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpTooltip, effectTooltip);
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }
}

/*
 * Defines an uncommon-rare effect artefact that cannot be used with a right-click in the air. Its
 * name and tooltip are built from keys under item.aylelrpgdrops.small_magic_bag and styled by
 * TooltipStyle in the COMMUN_RARE color. Its tooltip is fixed text with no arguments: five flavor
 * lines and three effect lines.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class SmallMagicBagItem extends Item implements TooltipStyle.RarityStyledItem {
    /**
     * COMMUN_RARE selects dark green for the name and headers, and selects its own border color in
     * TooltipStyle.getBorderColor.
     */
    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.COMMUN_RARE;
    private static final String TRANSLATION_BASE = "item.aylelrpgdrops.small_magic_bag";
    private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

    public SmallMagicBagItem(Properties itemProperties) {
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
        // Same shared refusal as the other artefacts, so the bag is never consumed or opened by
        // this click.
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        // Keys run .rp.1 to .rp.5; a missing number leaves that line without a matching entry.
        List<Component> rpTooltip = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.5")
        );
        List<Component> effectTooltip = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.3")
        );
        // The superclass call comes last so that the rarity, flavor and effect sections stay at
        // the top of the tooltip.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpTooltip, effectTooltip);
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }
}

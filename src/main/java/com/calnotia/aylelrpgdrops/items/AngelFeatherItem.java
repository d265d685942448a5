/*
 * Defines a common-rare artefact that cannot be used with a right-click and serves only to show a
 * styled name and tooltip. The first effect line gets a duration value from EffectArtefactSlots
 * for the "angel_feather" entry and inserts it into the translated text.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AngelFeatherItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.COMMUN_RARE;
    private static final String TRANSLATION_BASE = "item.aylelrpgdrops.angel_feather";
    /**
     * Derived key, for example item.aylelrpgdrops.angel_feather.tooltip.rp.3, so all tooltip keys
     * share the item's translation prefix.
     */
    private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

    public AngelFeatherItem(Properties props) { super(props); }

    @Override
    public TooltipStyle.Rarity getRarity() { return RARITY; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The right-click is handed to the shared EffectArtefactSlots refusal instead of the
        // default item use, so every artefact reacts to it the same way.
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        List<Component> rpLines = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.5"));
        // effect.1 is built with an argument, so its translation must contain a placeholder for
        // the duration text; the other effect lines are plain keys.
        List<Component> effectLines = List.of(
                Component.m_237110_(TOOLTIP_BASE + ".effect.1",
                        EffectArtefactSlots.displayDuration("angel_feather")),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.3"));
        // The styled RP and effect blocks are placed ahead of whatever the superclass adds.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
        super.m_7373_(stack, level, tooltip, flag);
    }
}

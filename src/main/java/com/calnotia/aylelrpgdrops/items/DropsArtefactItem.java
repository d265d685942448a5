/*
 * Gives artefact items one reusable setup: the constructor takes a rarity, an id from which all
 * tooltip keys are derived, a count of RP lines and a supplier for the effect lines. Each tooltip
 * render builds the numbered RP keys and asks the supplier for effect lines, then passes both to
 * TooltipStyle. Right-clicks go to the shared refusal in EffectArtefactSlots, which subclasses may
 * override.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Base des artefacts Drops : rareté, nom + tooltip standard générés depuis
 * les clés de traduction, et le clic-droit refusé
 * ({@link EffectArtefactSlots#refuseRightClick}).
 */
public class DropsArtefactItem extends Item implements TooltipStyle.RarityStyledItem {

    private final TooltipStyle.Rarity rarity;
    private final String tooltipBase;
    private final int rpLineCount;
    /**
     * The supplier is called on every tooltip render, so effect lines can change with current
     * values instead of being fixed at construction.
     */
    private final Supplier<List<Component>> effectLines;

    public DropsArtefactItem(Item.Properties properties, TooltipStyle.Rarity rarity, String id,
                             int rpLineCount, Supplier<List<Component>> effectLines) {
        super(properties);
        this.rarity = rarity;
        // For id "angel_feather" this gives item.aylelrpgdrops.angel_feather.tooltip, and the RP
        // keys are appended to it.
        this.tooltipBase = "item.aylelrpgdrops." + id + ".tooltip";
        this.rpLineCount = rpLineCount;
        this.effectLines = effectLines;
    }

    @Override
    public TooltipStyle.Rarity getRarity() { return rarity; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Subclasses that need a real right-click action override this method in place of the
        // refusal.
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        // The keys are numbered from 1 to rpLineCount: a count of 3 yields .rp.1, .rp.2 and .rp.3,
        // while a count of 0 or less yields no RP lines.
        List<Component> rpLines = new ArrayList<>(rpLineCount);
        for (int i = 1; i <= rpLineCount; i++) {
            rpLines.add(Component.m_237115_(tooltipBase + ".rp." + i));
        }
        // The effect lines come straight from the supplier; the RP lines are built here.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines.get());
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }
}

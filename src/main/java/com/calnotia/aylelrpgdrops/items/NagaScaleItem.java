/*
 * Builds a lore item that refuses right-click use and shows a rarity-styled, translated name and
 * tooltip. getRarity feeds both m_7626_ and the tooltip, so changing RARITY restyles both at once.
 * The tooltip joins five fixed lore lines to four effect lines. The first effect line carries a
 * duration looked up in EffectArtefactSlots under "naga_scale".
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

/**
 * Écaille de naga.
 * - Clic droit : inutilisable
 */
public class NagaScaleItem extends Item implements TooltipStyle.RarityStyledItem {

    private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.RARE;

    public NagaScaleItem(Properties props) { super(props); }

    @Override public TooltipStyle.Rarity getRarity() { return RARITY; }

    @Override public Component m_7626_(ItemStack stack) {
        return TooltipStyle.buildTranslatedItemName("item.aylelrpgdrops.naga_scale", getRarity());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // It delegates with all three arguments, so what refusing means is decided in
        // EffectArtefactSlots, not here.
        return EffectArtefactSlots.refuseRightClick(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        List<Component> rpLines = List.of(
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.rp.1"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.rp.2"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.rp.3"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.rp.4"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.rp.5")
        );
        // Only the first effect line takes an argument: the value from
        // EffectArtefactSlots.displayDuration("naga_scale") is passed in, so the shown duration
        // follows that lookup rather than the language file.
        List<Component> effectLines = List.of(
                Component.m_237110_("tooltip.aylelrpgdrops.naga_scale.effect.1", new Object[]{EffectArtefactSlots.displayDuration("naga_scale")}),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.effect.2"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.effect.3"),
                Component.m_237115_("tooltip.aylelrpgdrops.naga_scale.effect.4")
        );
        // The styled lines are added before super is called, so anything the parent method appends
        // comes after them.
        TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
        super.m_7373_(stack, level, tooltip, flag);
    }
}

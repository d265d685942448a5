/*
 * Defines a legendary-rarity feather item whose name TooltipStyle builds from the base returned by
 * m_5524_, and whose tooltip shows five lore lines and five effect lines under TOOLTIP_BASE. The
 * first effect line takes EffectArtefactSlots.displayDuration("michael_feather") as its argument,
 * so its text follows that value each time the tooltip is built. Right-click is passed to
 * EffectArtefactSlots.refuseRightClick.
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
 * Plume de Michael gérant son nom traduit et son tooltip 5+5 via lignes fixes.
 */
public class MichaelFeatherItem extends Item implements TooltipStyle.RarityStyledItem {

	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.michael_feather";
	private static final String TOOLTIP_BASE = "item.aylelrpgdrops.michael_feather.tooltip";

	public MichaelFeatherItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public TooltipStyle.Rarity getRarity() {
		return RARITY;
	}

	
	// ========================= NOM DE L'ITEM =========================

	@Override
	public Component m_7626_(ItemStack stack) {
		return TooltipStyle.buildTranslatedItemName(this.m_5524_(), this.getRarity());
	}

	/**
	 * Returns refuseRightClick's result for this level, player and hand as is.
	 */
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	
	// ========================= TOOLTIP =========================

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		List<Component> rpLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.5")
		);
		// effect.1 is the only key with an argument; the "michael_feather" id passed to
		// displayDuration must match the id that EffectArtefactSlots uses for this item, or a
		// different duration is shown.
		List<Component> effectLines = List.of(
				Component.m_237110_(
						TOOLTIP_BASE + ".effect.1",
						new Object[]{EffectArtefactSlots.displayDuration("michael_feather")}
				),
				Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.3"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.4"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.5")
		);

		// Both lists are rebuilt on each call, and any lines from super follow the styled block.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

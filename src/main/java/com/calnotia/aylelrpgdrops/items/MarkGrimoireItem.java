/*
 * Defines a legendary-rarity item whose name TooltipStyle builds from the base returned by
 * m_5524_, and whose tooltip shows six lore lines followed by four effect lines taken from fixed
 * keys under TOOLTIP_BASE. Right-click handling is passed entirely to
 * EffectArtefactSlots.refuseRightClick. Nothing is read from or stored on the stack, and each
 * tooltip call rebuilds its two lists from scratch.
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
 * Grimoire gérant son nom traduit et son tooltip 6+4 via lignes fixes.
 */
public class MarkGrimoireItem extends Item implements TooltipStyle.RarityStyledItem {

	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.mark_grimoire";
	private static final String TOOLTIP_BASE = "item.aylelrpgdrops.mark_grimoire.tooltip";

	public MarkGrimoireItem(Item.Properties properties) {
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
	 * Returns whatever refuseRightClick decides for this level, player and hand, with no logic
	 * specific to this item.
	 */
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	
	// ========================= TOOLTIP =========================

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// Keys run from .rp.1 to .rp.6 and from .effect.1 to .effect.4, so adding a line means
		// adding both an entry here and a matching language entry.
		List<Component> rpLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.5"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.6")
		);
		List<Component> effectLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.3"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.4")
		);

		// The styled lines are added before super runs, so any lines super adds appear after them.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

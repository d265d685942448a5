/*
 * Defines a legendary artefact item that has no right-click use of its own.
 * EffectArtefactSlots.refuseRightClick answers that click. The name is built from m_5524_ and the
 * LEGENDAIRE rarity. The tooltip passes five RP keys and three effect keys to
 * TooltipStyle.addStandardTranslatedTooltip.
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
 * Large Magic Bag.
 * <p>
 * This legendary artefact item itself is only a refuse-right-click carrier with a styled name and tooltip.</p>
 */
public class LargeMagicBagItem extends Item implements TooltipStyle.RarityStyledItem {
	/**
	 * Backing rarity value used by tooltip styling and item naming.
	 */
	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
	/** Root translation key for the item name. */
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.large_magic_bag";
	/** Root translation key for tooltip blocks. */
	private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

	public LargeMagicBagItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public TooltipStyle.Rarity getRarity() {
		return RARITY;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return TooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Whatever a right-click yields is decided entirely by
		// EffectArtefactSlots.refuseRightClick, not by this class.
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// The keys run from TOOLTIP_BASE.rp.1 to .rp.5 and from .effect.1 to .effect.3. None takes
		// an argument, and each one needs a matching translation entry.
		List<Component> rpLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.5")
		);
		List<Component> effectLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.2"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.3")
		);
		// The styled block goes in first and the base implementation's lines follow it.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

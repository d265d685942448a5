/*
 * Defines a rare-rarity bag item whose name TooltipStyle builds from the base returned by m_5524_,
 * and whose tooltip shows five lore lines followed by three effect lines taken from fixed keys
 * under TOOLTIP_BASE. Right-click is passed to EffectArtefactSlots.refuseRightClick without
 * change. No per-stack data is read, and each tooltip call builds new lists.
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
 * Sac magique moyen gérant son nom traduit et le tooltip 5+3 via lignes fixes.
 */
public class MediumMagicBagItem extends Item implements TooltipStyle.RarityStyledItem {

	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.RARE;
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.medium_magic_bag";
	private static final String TOOLTIP_BASE = "item.aylelrpgdrops.medium_magic_bag.tooltip";

	public MediumMagicBagItem(Item.Properties properties) {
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
	 * Returns the result of refuseRightClick unchanged, so the bag has no use action of its own
	 * here.
	 */
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	
	// ========================= TOOLTIP =========================

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// Five lore keys (.rp.1 to .rp.5) and three effect keys (.effect.1 to .effect.3); the
		// counts exist only in these literals.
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

		// Added before super, so any lines from the base class come after the styled block.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

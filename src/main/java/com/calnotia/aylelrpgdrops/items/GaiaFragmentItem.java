/*
 * Defines a rare item with a rarity-styled name, no right-click use of its own and a fixed
 * two-part tooltip. The name is built from the item's own key returned by m_5524_ together with
 * the RARE rarity. Right-click is answered by EffectArtefactSlots.refuseRightClick. The tooltip
 * passes six RP keys and four effect keys to TooltipStyle.addStandardTranslatedTooltip.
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
 * Gaia Fragment.
 * <p>
 * This rare item class only registers the fragment, refuses right-click use and keeps its tooltip
 * consistent with the rest of the mod.</p>
 */
public class GaiaFragmentItem extends Item implements TooltipStyle.RarityStyledItem {
	/**
	 * Backing rarity value used by tooltip styling and item naming.
	 */
	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.RARE;
	/** Root translation key for the item name. */
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.gaia_fragment";
	/** Root translation key for tooltip blocks. */
	private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";

	public GaiaFragmentItem(Item.Properties properties) {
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
		// EffectArtefactSlots.refuseRightClick.
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// The keys run from TOOLTIP_BASE.rp.1 to .rp.6 and from .effect.1 to .effect.4. None of
		// them takes an argument, so the text never depends on config. Adding a line needs a
		// matching translation entry.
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
		// The styled block is added before the base implementation's lines.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

/*
 * Defines a common-rare item whose name and tooltip come from hard-coded keys rather than from
 * m_5524_. Its tooltip has five lore lines and four effect lines. The first effect line takes a
 * duration from EffectArtefactSlots.displayDuration("mermaid_scale") as its argument, so that line
 * follows whatever that method returns. Right-click is passed to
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
 * Ecaille de sirene avec le nom traduit et tooltip 5+4 via lignes fixes.
 */
public class MermaidScaleItem extends Item implements TooltipStyle.RarityStyledItem {

	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.COMMUN_RARE;

	public MermaidScaleItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public TooltipStyle.Rarity getRarity() {
		return RARITY;
	}

	
	// ========================= NOM DE L'ITEM =========================

	@Override
	public Component m_7626_(ItemStack stack) {
		// The name key is written out here instead of taken from m_5524_, so it will not follow a
		// change to the item's registered base.
		return TooltipStyle.buildTranslatedItemName("item.aylelrpgdrops.mermaid_scale", this.getRarity());
	}

	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	
	// ========================= TOOLTIP =========================

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// Tooltip keys use the "tooltip." prefix, unlike the "item." prefix used for the name key.
		List<Component> rpLines = List.of(
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.rp.1"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.rp.2"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.rp.3"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.rp.4"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.rp.5")
		);
		// Only effect.1 takes an argument: the duration is fetched on every tooltip call, so a
		// change in what displayDuration returns shows the next time the tooltip is drawn.
		List<Component> effectLines = List.of(
				Component.m_237110_(
						"tooltip.aylelrpgdrops.mermaid_scale.effect.1",
						new Object[]{EffectArtefactSlots.displayDuration("mermaid_scale")}
				),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.effect.2"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.effect.3"),
				Component.m_237115_("tooltip.aylelrpgdrops.mermaid_scale.effect.4")
		);

		// Lore goes first, then the effects, and any lines from super come last.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, this.getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

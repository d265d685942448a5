/*
 * Defines a legendary artefact whose right-click is answered by
 * EffectArtefactSlots.refuseRightClick. Its name and tooltip are styled by TooltipStyle with the
 * LEGENDAIRE rarity. Its name key and tooltip keys are written out in full rather than derived
 * from m_5524_. The tooltip keys sit under a separate tooltip.aylelrpgdrops.leviathan_scale
 * prefix. The first effect line receives the value that EffectArtefactSlots.displayDuration
 * returns for leviathan_scale.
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
 * Leviathan Scale.
 * <p>
 * This legendary artefact refuses right-click use; its tooltip shows the configured duration of its effect.</p>
 */
public class LeviathanScaleItem extends Item implements TooltipStyle.RarityStyledItem {
	/**
	 * Backing rarity value used by tooltip styling and item naming.
	 */
	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;

	public LeviathanScaleItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public TooltipStyle.Rarity getRarity() {
		return RARITY;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		// The name key is fixed here and does not follow m_5524_, so changing one does not change
		// the other.
		return TooltipStyle.buildTranslatedItemName("item.aylelrpgdrops.leviathan_scale", getRarity());
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		List<Component> rpLines = List.of(
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.rp.1"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.rp.2"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.rp.3"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.rp.4"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.rp.5")
		);
		List<Component> effectLines = List.of(
				Component.m_237110_("tooltip.aylelrpgdrops.leviathan_scale.effect.1", EffectArtefactSlots.displayDuration("leviathan_scale")),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.effect.2"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.effect.3"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.effect.4"),
				Component.m_237115_("tooltip.aylelrpgdrops.leviathan_scale.effect.5")
		);
		TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

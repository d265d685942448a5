/*
 * Defines a legendary item whose right-click goes to EffectInfiniteFluidStone.handleUse, together
 * with the config id and fluid given at construction. This lets one class serve several instances
 * with different fluids. The tooltip keys are derived from the item's own translation key. They
 * are built once, on the first tooltip request, and reused for every later one.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectInfiniteFluidStone;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * Infinite fluid stone; its use is handled by {@link EffectInfiniteFluidStone} for the configured fluid.
 */
public class InfiniteFluidStoneItem extends Item implements TooltipStyle.RarityStyledItem {
	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
	/**
	 * These counts fix how many numbered keys are built under .rp. and .effect., so they must
	 * match the translation entries.
	 */
	private static final int RP_LINE_COUNT = 6;
	private static final int EFFECT_LINE_COUNT = 4;

	private final String configId;
	private final Fluid fluid;
	/**
	 * Both lists stay null until prepareTooltipLines first runs; after that, every tooltip call
	 * shares them.
	 */
	private List<Component> rpLines;
	private List<Component> effectLines;

	public InfiniteFluidStoneItem(Properties properties, String configId, Fluid fluid) {
		super(properties);
		this.configId = configId;
		this.fluid = fluid;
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
		return EffectInfiniteFluidStone.handleUse(level, player, hand, configId, fluid);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		prepareTooltipLines();
		TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}

	private void prepareTooltipLines() {
		if (rpLines != null) {
			return;
		}
		// With an item key K, this yields K.tooltip.rp.1 to K.tooltip.rp.6 and K.tooltip.effect.1
		// to K.tooltip.effect.4.
		String tooltipBase = m_5524_() + ".tooltip";
		Component[] rp = new Component[RP_LINE_COUNT];
		for (int i = 0; i < RP_LINE_COUNT; i++) {
			rp[i] = Component.m_237115_(tooltipBase + ".rp." + (i + 1));
		}
		Component[] effects = new Component[EFFECT_LINE_COUNT];
		for (int i = 0; i < EFFECT_LINE_COUNT; i++) {
			effects[i] = Component.m_237115_(tooltipBase + ".effect." + (i + 1));
		}
		// rpLines is assigned last because its null check alone decides whether both lists have
		// already been built.
		effectLines = List.of(effects);
		rpLines = List.of(rp);
	}
}

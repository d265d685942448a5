/*
 * Defines a key item whose name and tooltip depend on data read from the stack through
 * EffectLockKey: an owner name, a stamped maximum and a used-lock count. The configured limit
 * comes from JsonConfigManager, looked up by configId with defaultMaxLocks as the fallback
 * argument. The fixed tooltip lines are built once per item instance on the first tooltip call and
 * reused for every stack after that.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectLockKey;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Item de clé de verrouillage gérant son nom verrouillé et le tooltip 3+4 via lignes fixes.
 */
public class LockKeyItem extends Item implements TooltipStyle.RarityStyledItem {

	private static final int RP_LINE_COUNT = 3;
	private static final int EFFECT_LINE_COUNT = 4;
	/**
	 * Lore keys come from the per-item base returned by m_5524_, while effect keys always use this
	 * shared base, so every lock key variant shows the same four effect keys.
	 */
	private static final String SHARED_BASE = "item.aylelrpgdrops.lock_key";

	private final TooltipStyle.Rarity rarity;
	private final String configId;
	private final int defaultMaxLocks;

	/**
	 * Both lists stay null until the first tooltip call; prepareTooltipLines treats a non-null
	 * rpLines as the sign that they are built.
	 */
	private List<Component> rpLines;
	private List<Component> effectLines;

	public LockKeyItem(Item.Properties properties,
	                   TooltipStyle.Rarity rarity,
	                   String configId,
	                   int defaultMaxLocks) {
		super(properties);
		this.rarity = rarity;
		this.configId = configId;
		this.defaultMaxLocks = defaultMaxLocks;
	}

	@Override
	public TooltipStyle.Rarity getRarity() {
		return rarity;
	}

	/**
	 * Queries JsonConfigManager on every call rather than keeping a copy; the tooltip does not use
	 * this value and shows the maximum stamped on the stack instead.
	 */
	public int getMaxLocks() {
		return JsonConfigManager.getLockKeyMaxLocks(this.configId, this.defaultMaxLocks);
	}

	
	// ========================= NOM DE L'ITEM =========================

	@Override
	public Component m_7626_(ItemStack stack) {
		String owner = EffectLockKey.getOwnerName(stack);
		// An empty owner name selects the plain rarity-styled name; any other name fills the
		// argument of the owned key and is given the rarity colour plus bold.
		if (owner.isEmpty()) {
			return TooltipStyle.buildTranslatedItemName(this.m_5524_(), this.rarity);
		}

		return Component.m_237110_(
				"item.aylelrpgdrops.lock_key.owned",
				new Object[]{owner}
		).m_130944_(new ChatFormatting[]{this.rarity.getColor(), ChatFormatting.BOLD});
	}

	
	// ========================= TOOLTIP =========================

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		this.prepareTooltipLines();
		TooltipStyle.addStandardTranslatedTooltip(tooltip, this.rarity, this.rpLines, this.effectLines);

		int max = EffectLockKey.getStampedMaxLocks(stack);
		// Only a positive stamped maximum shows the counter, so 0 hides it; with 2 used and a
		// maximum of 5 the value reads "2/5".
		if (max > 0) {
			tooltip.add(Component.m_237119_());
			TooltipStyle.addRarityLabelGrayValueLine(
					tooltip,
					this.rarity,
					Component.m_237115_("tooltip.aylelrpgdrops.lock_key.locks_label"),
					Component.m_237113_(EffectLockKey.getUsedLocks(stack) + "/" + max)
			);
		}

		super.m_7373_(stack, level, tooltip, flag);
	}

	private void prepareTooltipLines() {
		// The early return keeps the key lists from being rebuilt on every tooltip call. rpLines
		// is assigned after effectLines, so once it is non-null both lists exist.
		if (this.rpLines != null) {
			return;
		}

		String rpBase = this.m_5524_() + ".tooltip.rp.";
		Component[] rp = new Component[RP_LINE_COUNT];
		for (int i = 0; i < RP_LINE_COUNT; i++) {
			// Keys are numbered from 1, giving base + ".tooltip.rp.1" to ".rp.3" here and
			// ".tooltip.effect.1" to ".effect.4" below.
			rp[i] = Component.m_237115_(rpBase + (i + 1));
		}

		Component[] effects = new Component[EFFECT_LINE_COUNT];
		for (int i = 0; i < EFFECT_LINE_COUNT; i++) {
			effects[i] = Component.m_237115_(SHARED_BASE + ".tooltip.effect." + (i + 1));
		}

		this.effectLines = List.of(effects);
		this.rpLines = List.of(rp);
	}
}

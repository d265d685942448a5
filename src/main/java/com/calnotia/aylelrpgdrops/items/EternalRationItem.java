/*
 * Defines a charged food artefact that is eaten with the EAT animation. Its use value is fixed at
 * 32, the finished use is handed to EffectEternalRation.finishRationUse, and right-click goes
 * through EffectArtefactSlots.refuseRightClick. Each time m_6883_ runs for a player with the stack
 * in the selected slot, it compares the slot and charge count with two integers kept in the
 * player's persistent data. It shows a status message only when either value differs. The tooltip
 * reads the charge cap and recharge time from the rule that EffectArtefactSlots.displayRule
 * returns.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectEternalRation;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Eternal Ration.
 * <p>
 * This legendary artefact is eaten like food and works with charges. While it is held in the selected slot,
 * the player is shown its current and maximum charge count whenever the slot or the charge count changes.</p>
 */
public class EternalRationItem extends Item implements TooltipStyle.RarityStyledItem {
	/**
	 * Backing rarity value used by tooltip styling and item naming.
	 */
	private static final TooltipStyle.Rarity RARITY = TooltipStyle.Rarity.LEGENDAIRE;
	/** Root translation key for the item name. */
	private static final String TRANSLATION_BASE = "item.aylelrpgdrops.eternal_ration";
	/** Root translation key for tooltip blocks. */
	private static final String TOOLTIP_BASE = TRANSLATION_BASE + ".tooltip";
	/** Root translation key for temporary action messages. */
	private static final String MESSAGE_BASE = "message.aylelrpgdrops.eternal_ration";
	/** Player persistent-data tag tracking the last selected inventory slot holding the artefact. */
	private static final String PLAYER_TAG_LAST_RATION_SLOT = "CalnotiaLastRationSlot";
	/** Player persistent-data tag tracking the last charge value shown to the player. */
	private static final String PLAYER_TAG_LAST_RATION_CHARGES = "CalnotiaLastRationCharges";

	public EternalRationItem(Item.Properties properties) {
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
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.EAT;
	}

	/**
	 * The value is the same for every stack, whatever its charges or data.
	 */
	@Override
	public int m_8105_(ItemStack stack) {
		return 32;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return EffectArtefactSlots.refuseRightClick(level, player, hand);
	}

	/**
	 * The returned stack comes entirely from EffectEternalRation.finishRationUse, so any spending
	 * of charges happens there and not in this class.
	 */
	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
		return EffectEternalRation.finishRationUse(level, stack, livingEntity);
	}

	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
		super.m_6883_(stack, level, entity, slotId, isSelected);
		// Nothing is tracked or shown while level.m_5776_() is true, so the two persistent tags
		// are only touched on the other side.
		if (level.m_5776_()) {
			return;
		}
		// Only players carry the persistent data used for tracking, so any other holding entity is
		// ignored.
		if (!(entity instanceof Player player)) {
			return;
		}
		CompoundTag playerData = player.getPersistentData();
		// An unselected stack clears the remembered slot only when it is the slot that was
		// remembered, so a ration sitting in another slot cannot erase the tracking of the
		// selected one. Storing -1 makes reselecting this slot (any slotId other than -1) count as
		// a slot change, so the status is shown again.
		if (!isSelected) {
			if (playerData.m_128451_(PLAYER_TAG_LAST_RATION_SLOT) == slotId) {
				playerData.m_128405_(PLAYER_TAG_LAST_RATION_SLOT, -1);
			}
			return;
		}
		// The configured cap is clamped to at least 1, so a config value of 0 or below is shown as
		// a maximum of 1.
		int maxCharges = Math.max(1, JsonConfigManager.getEternalRationMaxCharges("eternal_ration"));
		// The count compared with the stored value comes from
		// EffectEternalRation.getSyncedCharges, not from reading the stack here.
		int currentCharges = EffectEternalRation.getSyncedCharges(level, stack);
		int lastTrackedSlot = playerData.m_128451_(PLAYER_TAG_LAST_RATION_SLOT);
		int lastTrackedCharges = playerData.m_128451_(PLAYER_TAG_LAST_RATION_CHARGES);
		// Example: the ration moves from slot 2 to slot 5 with 3 charges before and after.
		// slotChanged is true and chargesChanged is false, so the message is shown once. The next
		// call in slot 5 with 3 charges finds both values equal and shows nothing.
		boolean slotChanged = lastTrackedSlot != slotId;
		boolean chargesChanged = lastTrackedCharges != currentCharges;
		if (slotChanged || chargesChanged) {
			// The status key receives the current charges first and the maximum second.
			player.m_5661_(Component.m_237110_(MESSAGE_BASE + ".status",
					currentCharges,
					maxCharges
			), true);
			// Both tags are written only after the message, so the next call compares against
			// exactly what was last shown.
			playerData.m_128405_(PLAYER_TAG_LAST_RATION_SLOT, slotId);
			playerData.m_128405_(PLAYER_TAG_LAST_RATION_CHARGES, currentCharges);
		}
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// The rule may be null; then the charge cap shows 0 and the recharge time is the zero
		// duration formatted by formatDurationShort.
		PacketServerToClientSyncArtefactSlots.ArtefactRule rationRule = EffectArtefactSlots.displayRule("eternal_ration");
		List<Component> rpLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.2"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.3"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.4"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.5"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.6"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.7"),
				Component.m_237115_(TOOLTIP_BASE + ".rp.8")
		);
		List<Component> effectLines = List.of(
				Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
				Component.m_237110_(TOOLTIP_BASE + ".effect.2", rationRule == null ? 0 : rationRule.maxCharges()),
				Component.m_237110_(TOOLTIP_BASE + ".effect.3", PlayerItemRealTimeCooldownManager.formatDurationShort(rationRule == null ? 0L : rationRule.rechargeSeconds())),
				Component.m_237115_(TOOLTIP_BASE + ".effect.4"),
				Component.m_237115_(TOOLTIP_BASE + ".effect.5")
		);
		// The styled rarity block is appended first and the base implementation's lines come after
		// it.
		TooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rpLines, effectLines);
		super.m_7373_(stack, level, tooltip, flag);
	}
}

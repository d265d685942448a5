/*
 * Tracks a pool of charges stored in an item stack's tag and refills it over game time, one charge
 * per configured recharge interval up to a configured maximum. Every entry point that reads or
 * spends charges first calls initializeIfMissing and then syncCharges, so a new stack starts full
 * and elapsed time is credited before the count is checked. consumeOneCharge spends one charge,
 * then applies food, and either healing or absorption depending on the player's health before use.
 * computeDisplayCharges repeats the same arithmetic without writing to the tag.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Runtime logic for Eternal Ration charges and consumption effects.
 */
public class EffectEternalRation {

	/**
	 * Key passed to every JsonConfigManager lookup, so all settings come from one config entry.
	 */
	private static final String ITEM_ID = "eternal_ration";
	private static final String TAG_CURRENT_CHARGES = "CurrentCharges";
	/**
	 * Game time, in ticks, from which the next recharge interval is counted; it is not always the
	 * moment of the last refill.
	 */
	private static final String TAG_LAST_RECHARGE_TIME = "LastRechargeGameTime";

	/**
	 * Validates whether the item can start eating based on available charges.
	 */
	public static boolean canStartEating(Level level, ItemStack stack) {
		if (level.m_5776_()) {
			return true;
		}

		// Config values are floored at 1 so the tick interval is never zero; for example 30
		// seconds becomes 600 ticks.
		int maxCharges = Math.max(1, JsonConfigManager.getEternalRationMaxCharges(ITEM_ID));
		int rechargeSeconds = Math.max(1, JsonConfigManager.getEternalRationRechargeSeconds(ITEM_ID));
		int rechargeTicks = rechargeSeconds * 20;
		long currentGameTime = level.m_46467_();
		// Initialization must come first so syncCharges always finds both keys present.
		initializeIfMissing(stack, currentGameTime, maxCharges);
		syncCharges(stack, currentGameTime, maxCharges, rechargeTicks);

		// Only this path can refuse; the early return above always allows eating to start.
		return getCurrentCharges(stack) > 0;
	}

	/**
	 * Applies configured effects and consumes one charge when eating finishes.
	 */
	public static ItemStack finishRationUse(Level level, ItemStack stack, LivingEntity livingEntity) {
		// Non-player entities get the stack back unchanged and spend no charge.
		if (!(livingEntity instanceof Player player)) {
			return stack;
		}

		if (level.m_5776_()) {
			return stack;
		}

		// The same stack is returned, so the ration itself is kept and only its charge count
		// drops.
		consumeOneCharge(level, stack, player);
		return stack;
	}

	/**
	 * Consumes one charge for a ration equipped in the artefact slot.
	 */
	public static void useChargeFromArtefactSlot(ServerPlayer player, ItemStack stack) {
		// Runs the same checks and effects as hand use, taking game time from the player's level.
		consumeOneCharge(player.m_9236_(), stack, player);
	}

	/**
	 * Computes display charges without mutating item NBT.
	 */
	public static int computeDisplayCharges(ItemStack stack, long currentGameTime, int maxCharges, int rechargeSeconds) {
		CompoundTag tag = stack.m_41783_();
		int max = Math.max(1, maxCharges);

		// A stack with no stored count is shown as full, matching what initializeIfMissing writes
		// on first use.
		if (tag == null || !tag.m_128441_(TAG_CURRENT_CHARGES)) {
			return max;
		}

		int current = Mth.m_14045_(tag.m_128451_(TAG_CURRENT_CHARGES), 0, max);
		long rechargeTicks = (long) Math.max(1, rechargeSeconds) * 20L;
		long elapsed = currentGameTime - tag.m_128454_(TAG_LAST_RECHARGE_TIME);
		if (elapsed <= 0L) {
			return current;
		}

		// Example: current 1, max 3, 600-tick interval, elapsed 1300 gives 1 + 2 = 3, capped at
		// max.
		return (int) Math.min(max, current + (elapsed / rechargeTicks));
	}

	/**
	 * Shared charge-consumption and eat/drink effects for hand use and artefact slot use.
	 */
	private static void consumeOneCharge(Level level, ItemStack stack, Player player) {
		int maxCharges = Math.max(1, JsonConfigManager.getEternalRationMaxCharges(ITEM_ID));
		int rechargeSeconds = Math.max(1, JsonConfigManager.getEternalRationRechargeSeconds(ITEM_ID));
		int foodRestored = Math.max(0, JsonConfigManager.getEternalRationFoodRestored(ITEM_ID));
		double saturationRestored = Math.max(0.0D, JsonConfigManager.getEternalRationSaturationRestored(ITEM_ID));
		float healAmount = (float) Math.max(0.0D, JsonConfigManager.getEternalRationHealAmount(ITEM_ID));
		int absorptionDurationSeconds = Math.max(1, JsonConfigManager.getEternalRationAbsorptionDurationSeconds(ITEM_ID));
		long currentGameTime = level.m_46467_();
		int rechargeTicks = rechargeSeconds * 20;

		initializeIfMissing(stack, currentGameTime, maxCharges);
		syncCharges(stack, currentGameTime, maxCharges, rechargeTicks);
		int currentCharges = getCurrentCharges(stack);
		// With no charge left, a red message is shown and no sound, food or effect is applied.
		if (currentCharges <= 0) {
			player.m_5661_(
					Component.m_237115_("message.aylelrpgdrops.eternal_ration.no_charge").m_130940_(ChatFormatting.RED),
					true);
			return;
		}

		// The charge is taken before any effect, so every effect costs exactly one charge.
		setCurrentCharges(stack, currentCharges - 1);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 0.8F, 1.0F);

		FoodData foodData = player.m_36324_();
		float currentHealth = player.m_21223_();
		float maxHealth = player.m_21233_();
		// Health is sampled before healing, so exactly one of the heal and absorption branches
		// below runs.
		boolean wasFullHealth = currentHealth >= maxHealth;

		if (foodRestored > 0) {
			float saturationModifier = 0f;
			if (saturationRestored > 0.0D) {
				// Vanilla foods use saturationModifier*2*food internally.
				saturationModifier = (float) (saturationRestored / (foodRestored * 2.0D));
			}
			// Example: food 4 and saturation 3.2 give a modifier of 3.2 / 8 = 0.4. When food is 0
			// this whole block, saturation included, is skipped.
			foodData.m_38707_(foodRestored, saturationModifier);
		}

		if (!wasFullHealth && healAmount > 0f) {
			player.m_5634_(healAmount);
		}

		// Extra absorption only applies if the player was already full on health.
		if (wasFullHealth) {
			// Amplifier 0 for the configured duration in ticks; for example 10 seconds gives 200
			// ticks.
			player.m_7292_(new MobEffectInstance(
					MobEffects.f_19617_,
					absorptionDurationSeconds * 20,
					0,
					false,
					true,
					true));
		}
	}

	private static void syncCharges(ItemStack stack, long currentGameTime, int maxCharges, int rechargeTicks) {
		CompoundTag tag = stack.m_41784_();
		int currentCharges = Mth.m_14045_(tag.m_128451_(TAG_CURRENT_CHARGES), 0, maxCharges);
		long lastRechargeTime = tag.m_128454_(TAG_LAST_RECHARGE_TIME);

		// Callers floor seconds at 1 before multiplying, so this branch runs only when the tick
		// count passed in is zero or negative.
		if (rechargeTicks <= 0) {
			// Invalid config defaults to full instant recharge.
			tag.m_128405_(TAG_CURRENT_CHARGES, maxCharges);
			tag.m_128356_(TAG_LAST_RECHARGE_TIME, currentGameTime);
			return;
		}

		long elapsedTicks = currentGameTime - lastRechargeTime;
		// Less than one full interval since the stamp: nothing is gained and the stamp is left
		// alone.
		if (elapsedTicks < rechargeTicks) {
			return;
		}

		int gainedCharges = (int) (elapsedTicks / rechargeTicks);
		if (gainedCharges <= 0) {
			return;
		}

		int newCharges = Mth.m_14045_(currentCharges + gainedCharges, 0, maxCharges);
		tag.m_128405_(TAG_CURRENT_CHARGES, newCharges);
		long consumedTicks = (long) gainedCharges * (long) rechargeTicks;
		// The stamp moves by whole intervals only, so leftover progress carries over: stamp 1000,
		// now 2500 and interval 600 give 2 charges and a new stamp of 2200, keeping 300 ticks
		// toward the next. At max the gain is clamped away, but the stamp still advances.
		tag.m_128356_(TAG_LAST_RECHARGE_TIME, lastRechargeTime + consumedTicks);
	}

	/**
	 * Only absent keys are written, so existing counts and stamps are kept.
	 */
	private static void initializeIfMissing(ItemStack stack, long currentGameTime, int maxCharges) {
		CompoundTag tag = stack.m_41784_();
		if (!tag.m_128441_(TAG_CURRENT_CHARGES)) {
			tag.m_128405_(TAG_CURRENT_CHARGES, maxCharges);
		}
		if (!tag.m_128441_(TAG_LAST_RECHARGE_TIME)) {
			tag.m_128356_(TAG_LAST_RECHARGE_TIME, currentGameTime);
		}
	}

	/**
	 * Reads current stored charges from item NBT.
	 */
	public static int getCurrentCharges(ItemStack stack) {
		// Returns the raw stored value with no recharge applied; getSyncedCharges credits elapsed
		// time first.
		CompoundTag tag = stack.m_41784_();
		return tag.m_128451_(TAG_CURRENT_CHARGES);
	}

	/**
	 * Returns charges after applying recharge on the server; on the client returns the stored value.
	 */
	public static int getSyncedCharges(Level level, ItemStack stack) {
		if (level.m_5776_()) {
			return getCurrentCharges(stack);
		}

		int maxCharges = Math.max(1, JsonConfigManager.getEternalRationMaxCharges(ITEM_ID));
		int rechargeSeconds = Math.max(1, JsonConfigManager.getEternalRationRechargeSeconds(ITEM_ID));
		int rechargeTicks = rechargeSeconds * 20;
		long currentGameTime = level.m_46467_();

		initializeIfMissing(stack, currentGameTime, maxCharges);
		syncCharges(stack, currentGameTime, maxCharges, rechargeTicks);
		return getCurrentCharges(stack);
	}

	private static void setCurrentCharges(ItemStack stack, int charges) {
		CompoundTag tag = stack.m_41784_();
		// Negative values are stored as 0; there is no upper clamp here.
		tag.m_128405_(TAG_CURRENT_CHARGES, Math.max(0, charges));
	}
}

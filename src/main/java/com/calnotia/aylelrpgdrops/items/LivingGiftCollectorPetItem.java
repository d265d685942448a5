/*
 * Passes the shared collector-pet base the legendary living-gift pet's fixed settings. It also
 * raises the tooltip to five RP lines and five effect lines.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Ground pet item for the living-gift collector, with five RP and five effect tooltip lines.
 */
public class LivingGiftCollectorPetItem extends AbstractCollectorPetItem {
	public LivingGiftCollectorPetItem(Item.Properties properties) {
		super(
				properties,
				16,
				TooltipStyle.Rarity.LEGENDAIRE,
				"living_gift_collector_pet",
				"ground_living_gift",
				"Cadeaunou",
				18.0D,
				0.34D,
				MovementKind.GROUND,
				ModEntities.LIVING_GIFT_COLLECTOR_PET
		);
	}

	/**
	 * These overrides replace the base line counts, and each number must match the translation
	 * keys that exist for this pet.
	 */
	@Override
	protected int getRpLineCount() {
		return 5;
	}

	@Override
	protected int getEffectLineCount() {
		return 5;
	}
}

/*
 * Passes the shared collector-pet base this pet's fixed settings: basic rarity, its two id
 * strings, ground movement and the horse collector entity type.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Ground pet item for the horse collector.
 */
public class HorseCollectorPetItem extends AbstractCollectorPetItem {
	public HorseCollectorPetItem(Item.Properties properties) {
		super(
				properties,
				12,
				TooltipStyle.Rarity.BASIQUE,
				"horse_collector_pet",
				"ground_horse",
				"Horso",
				10.0D,
				0.30D,
				MovementKind.GROUND,
				ModEntities.HORSE_COLLECTOR_PET
		);
	}
}

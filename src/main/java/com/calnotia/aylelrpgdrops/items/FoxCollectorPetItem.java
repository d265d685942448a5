/*
 * Passes the shared collector-pet base this pet's fixed settings: rare rarity, its two id strings,
 * ground movement and the fox collector entity type.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Ground pet item for the Fox collector.
 */
public class FoxCollectorPetItem extends AbstractCollectorPetItem {
	public FoxCollectorPetItem(Item.Properties properties) {
		super(
				properties,
				10,
				TooltipStyle.Rarity.RARE,
				"fox_collector_pet",
				"ground_fox",
				"Foxy",
				16.0D,
				0.33D,
				MovementKind.GROUND,
				ModEntities.FOX_COLLECTOR_PET
		);
	}
}

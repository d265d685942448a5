/*
 * Gives AbstractCollectorPetItem the mooshroom pet's data: number 4, RARE, name "Mooshroomo",
 * 16.0, 0.33 and GROUND movement, tied to ModEntities.MOOSHROOM_COLLECTOR_PET.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class MooshroomCollectorPetItem extends AbstractCollectorPetItem {
    public MooshroomCollectorPetItem(Item.Properties properties) {
        super(properties, 4, TooltipStyle.Rarity.RARE, "mooshroom_collector_pet",
                "ground_mooshroom", "Mooshroomo", 16.0, 0.33, MovementKind.GROUND, ModEntities.MOOSHROOM_COLLECTOR_PET);
    }
}

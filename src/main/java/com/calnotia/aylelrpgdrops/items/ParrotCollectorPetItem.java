/*
 * Binds the parrot pet item to ModEntities.PARROT_COLLECTOR_PET as number 9, RARE, "Perroko", 16.0
 * and 0.33, with FLYING movement and "flying_parrot" instead of a ground_ string.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class ParrotCollectorPetItem extends AbstractCollectorPetItem {
    public ParrotCollectorPetItem(Item.Properties properties) {
        super(properties, 9, TooltipStyle.Rarity.RARE, "parrot_collector_pet",
                "flying_parrot", "Perroko", 16.0, 0.33, MovementKind.FLYING, ModEntities.PARROT_COLLECTOR_PET);
    }
}

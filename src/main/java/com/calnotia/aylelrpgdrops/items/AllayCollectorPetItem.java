/*
 * Configures the allay collector pet item by passing the base collector-pet constructor a mythic
 * rarity, the FLYING movement kind, its fixed numeric values and the matching registered entity
 * type.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Compagnon collecteur volant (l'allaye « Allayes »).
 */
public class AllayCollectorPetItem extends AbstractCollectorPetItem {

    public AllayCollectorPetItem(Item.Properties props) {
        super(props, 7, TooltipStyle.Rarity.MYTHIQUE, "allay_collector_pet",
                "flying_allay", "Allayes", 20.0, 0.35, MovementKind.FLYING,
                ModEntities.ALLAY_COLLECTOR_PET);
    }
}

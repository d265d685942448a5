/*
 * Configures the bat collector pet item by passing the base collector-pet constructor a legendary
 * rarity, FLYING movement, its fixed numeric values and the bat pet entity type.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Compagnon collecteur volant (la chauve-souris « Batmanou »).
 */
public class BatCollectorPetItem extends AbstractCollectorPetItem {

    public BatCollectorPetItem(Item.Properties props) {
        super(props, 3, TooltipStyle.Rarity.LEGENDAIRE, "bat_collector_pet", "flying_bat",
                "Batmanou", 18.0, 0.34, MovementKind.FLYING,
                ModEntities.BAT_COLLECTOR_PET);
    }
}

/*
 * Binds the pig pet item to ModEntities.PIG_COLLECTOR_PET: number 11, BASIQUE rarity, "Cochonou",
 * 10.0, 0.30 and GROUND movement, keeping the inherited line counts.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class PigCollectorPetItem extends AbstractCollectorPetItem {
    public PigCollectorPetItem(Item.Properties properties) {
        super(properties, 11, TooltipStyle.Rarity.BASIQUE, "pig_collector_pet",
                "ground_pig", "Cochonou", 10.0, 0.30, MovementKind.GROUND, ModEntities.PIG_COLLECTOR_PET);
    }
}

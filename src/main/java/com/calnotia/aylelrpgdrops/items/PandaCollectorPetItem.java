/*
 * Binds the panda pet item to ModEntities.PANDA_COLLECTOR_PET with number 2, LEGENDAIRE rarity,
 * name "Pandou", 18.0, 0.34 and GROUND movement; all behaviour is inherited.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class PandaCollectorPetItem extends AbstractCollectorPetItem {
    public PandaCollectorPetItem(Item.Properties properties) {
        super(properties, 2, TooltipStyle.Rarity.LEGENDAIRE, "panda_collector_pet",
                "ground_panda", "Pandou", 18.0, 0.34, MovementKind.GROUND, ModEntities.PANDA_COLLECTOR_PET);
    }
}

/*
 * Binds the Pouly pet item to ModEntities.POULY_COLLECTOR_PET as number 1, COMMUN, "Pouly", 12.0,
 * 0.31 and GROUND movement, with "ground_chicken".
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class PoulyCollectorPetItem extends AbstractCollectorPetItem {

    public PoulyCollectorPetItem(Item.Properties props) {
        super(props, 1, TooltipStyle.Rarity.COMMUN, "pouly_collector_pet",
                "ground_chicken", "Pouly", 12.0, 0.31, MovementKind.GROUND, ModEntities.POULY_COLLECTOR_PET);
    }
}

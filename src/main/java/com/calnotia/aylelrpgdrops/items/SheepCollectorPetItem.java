/*
 * Declares a common-rarity collector pet that moves on the ground, tied to
 * ModEntities.SHEEP_COLLECTOR_PET. It only passes fixed settings to AbstractCollectorPetItem and
 * adds no behavior of its own.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class SheepCollectorPetItem extends AbstractCollectorPetItem {
    public SheepCollectorPetItem(Item.Properties properties) {
        // Argument order must follow AbstractCollectorPetItem's constructor. Only the 8, the ids,
        // the name and the movement kind differ from the turtle and zombie pets.
        super(
                properties,
                8,
                TooltipStyle.Rarity.COMMUN,
                "sheep_collector_pet",
                "ground_sheep",
                "Moutounu",
                12.0,
                0.31D,
                MovementKind.GROUND,
                ModEntities.SHEEP_COLLECTOR_PET
        );
    }
}

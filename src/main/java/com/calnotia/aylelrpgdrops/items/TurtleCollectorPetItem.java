/*
 * Declares a common-rarity collector pet that moves as AQUA, tied to
 * ModEntities.TURTLE_COLLECTOR_PET. It only forwards fixed settings to AbstractCollectorPetItem
 * and has no behavior of its own.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class TurtleCollectorPetItem extends AbstractCollectorPetItem {
    public TurtleCollectorPetItem(Item.Properties properties) {
        // Argument order must follow AbstractCollectorPetItem's constructor. It shares 12.0 and
        // 0.31D with the sheep and zombie pets but uses 6 and MovementKind.AQUA.
        super(
                properties,
                6,
                TooltipStyle.Rarity.COMMUN,
                "turtle_collector_pet",
                "aqua_turtle",
                "Tortullou",
                12.0,
                0.31D,
                MovementKind.AQUA,
                ModEntities.TURTLE_COLLECTOR_PET
        );
    }
}

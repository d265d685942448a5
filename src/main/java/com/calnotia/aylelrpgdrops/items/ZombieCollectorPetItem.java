/*
 * Declares a common-rarity collector pet that moves on the ground, tied to
 * ModEntities.ZOMBIE_COLLECTOR_PET. All of its behavior comes from AbstractCollectorPetItem
 * through the fixed constructor arguments.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class ZombieCollectorPetItem extends AbstractCollectorPetItem {
    public ZombieCollectorPetItem(Item.Properties properties) {
        // Arguments follow AbstractCollectorPetItem's constructor order. Only the 14, the ids and
        // the name set it apart from the sheep pet, which shares the same rarity, values and
        // movement kind.
        super(
                properties,
                14,
                TooltipStyle.Rarity.COMMUN,
                "zombie_collector_pet",
                "ground_zombie",
                "Zombinou",
                12.0,
                0.31D,
                MovementKind.GROUND,
                ModEntities.ZOMBIE_COLLECTOR_PET
        );
    }
}

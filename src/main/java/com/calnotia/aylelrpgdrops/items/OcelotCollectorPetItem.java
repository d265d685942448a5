/*
 * Gives AbstractCollectorPetItem the ocelot pet's data: number 5, COMMUN_RARE, name "Oceloty",
 * 14.0, 0.32 and GROUND movement, tied to ModEntities.OCELOT_COLLECTOR_PET.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class OcelotCollectorPetItem extends AbstractCollectorPetItem {
    public OcelotCollectorPetItem(Item.Properties properties) {
        super(properties, 5, TooltipStyle.Rarity.COMMUN_RARE, "ocelot_collector_pet",
                "ground_ocelot", "Oceloty", 14.0, 0.32, MovementKind.GROUND, ModEntities.OCELOT_COLLECTOR_PET);
    }
}

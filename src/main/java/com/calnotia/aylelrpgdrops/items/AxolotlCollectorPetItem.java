/*
 * Configures the axolotl collector pet item, passing the base collector-pet constructor a common
 * rarity, the AQUA movement kind, its fixed numeric values and the registered axolotl pet entity
 * type.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Compagnon collecteur aquatique (l'axolotl « Axolotly »).
 */
public class AxolotlCollectorPetItem extends AbstractCollectorPetItem {

    public AxolotlCollectorPetItem(Item.Properties props) {
        super(props, 13, TooltipStyle.Rarity.COMMUN, "axolotl_collector_pet",
                "aqua_axolotl", "Axolotly", 12.0, 0.31, MovementKind.AQUA,
                ModEntities.AXOLOTL_COLLECTOR_PET);
    }
}

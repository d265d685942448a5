/*
 * Binds the penguin pet item to ModEntities.PENGUIN_COLLECTOR_PET: number 17, COMMUN, "Pingounou",
 * 12.0, 0.31 and GROUND movement.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class PenguinCollectorPetItem extends AbstractCollectorPetItem {
    public PenguinCollectorPetItem(Item.Properties properties) {
        super(properties, 17, TooltipStyle.Rarity.COMMUN, "penguin_collector_pet",
                "ground_penguin", "Pingounou", 12.0, 0.31, MovementKind.GROUND, ModEntities.PENGUIN_COLLECTOR_PET);
    }

    /**
     * Both line counts are overridden to return 5, replacing the AbstractCollectorPetItem defaults
     * for this pet only.
     */
    @Override
    protected int getRpLineCount() {
        return 5;
    }

    @Override
    protected int getEffectLineCount() {
        return 5;
    }
}

/*
 * Binds the phoenix pet item to ModEntities.PHOENIX_COLLECTOR_PET with number 15, DIVIN rarity,
 * "Phénixou", 22.0, 0.36 and HYBRID movement.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

public class PhoenixCollectorPetItem extends AbstractCollectorPetItem {
    public PhoenixCollectorPetItem(Item.Properties properties) {
        super(properties, 15, TooltipStyle.Rarity.DIVIN, "phoenix_collector_pet",
                "hybrid_phoenix", "Phénixou", 22.0, 0.36, MovementKind.HYBRID, ModEntities.PHOENIX_COLLECTOR_PET);
    }

    /**
     * Like the penguin, this returns 5 for both line counts instead of the inherited values.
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

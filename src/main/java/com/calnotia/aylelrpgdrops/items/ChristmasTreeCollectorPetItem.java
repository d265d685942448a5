/*
 * Configures the Christmas tree collector pet item as a rare GROUND pet through the base
 * constructor. It also overrides the two line-count hooks so its tooltip asks for five RP lines
 * and six effect lines.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.entity.ModEntities;

import net.minecraft.world.item.Item;

/**
 * Compagnon collecteur terrestre (le sapin de Noël « Sapiny »), avec
 * 5 lignes RP et 6 lignes d'effet dans son infobulle.
 */
public class ChristmasTreeCollectorPetItem extends AbstractCollectorPetItem {

    public ChristmasTreeCollectorPetItem(Item.Properties props) {
        super(props, 18, TooltipStyle.Rarity.RARE,
                "christmas_tree_collector_pet", "ground_christmas_tree",
                "Sapiny", 16.0, 0.33, MovementKind.GROUND,
                ModEntities.CHRISTMAS_TREE_COLLECTOR_PET);
    }

    @Override
    protected int getRpLineCount() { return 5; }

    /**
     * Six effect lines means matching translation entries up to the sixth effect key are needed.
     */
    @Override protected int getEffectLineCount() { return 6; }
}

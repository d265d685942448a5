// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class BundleItem extends Item {
    private static final int MAX_WEIGHT = 64;

    public BundleItem(Item.Properties properties) {
        super(properties);
    }

    public static float m_150766_(ItemStack stack) {
        return contentWeight(stack) / (float) MAX_WEIGHT;
    }

    private static int contentWeight(ItemStack bundle) {
        CompoundTag tag = bundle.m_41783_();
        if (tag == null || !tag.m_128425_("Items", 9)) return 0;
        ListTag items = tag.m_128437_("Items", 10);
        int weight = 0;
        for (int i = 0; i < items.size(); i++) {
            ItemStack content = ItemStack.m_41712_(items.m_128728_(i));
            weight += weight(content) * content.m_41613_();
        }
        return weight;
    }

    /**
     * Vanilla gives a beehive or bee nest holding bees the full weight of 64, a case this stub
     * lacks.
     */
    private static int weight(ItemStack stack) {
        if (stack.m_41720_() instanceof BundleItem) return 4 + contentWeight(stack);
        return MAX_WEIGHT / Math.max(1, stack.m_41741_());
    }
}

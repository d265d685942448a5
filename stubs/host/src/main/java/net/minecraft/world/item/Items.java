// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * These are plain items here. In Minecraft, hopper and player_head are block items that place
     * their blocks.
     */
    public static final Item f_42155_ = register("hopper", new Item(new Item.Properties()));
    public static final Item f_42680_ = register("player_head", new Item(new Item.Properties()));
    public static final Item f_42741_ = register("elytra", new ElytraItem(new Item.Properties().m_41503_(432)));

    private static Item register(String name, Item item) {
        return Registry.m_122961_(BuiltInRegistries.ITEM, new ResourceLocation("minecraft", name), item);
    }
}

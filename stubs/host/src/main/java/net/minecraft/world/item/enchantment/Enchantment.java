// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantment {
    final ResourceLocation id;
    final EquipmentSlot[] slots;

    Enchantment(ResourceLocation id, EquipmentSlot... slots) {
        this.id = id;
        this.slots = slots;
    }
}

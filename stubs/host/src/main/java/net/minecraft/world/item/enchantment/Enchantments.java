// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    public static final Enchantment f_44971_ = new Enchantment(new ResourceLocation("minecraft", "aqua_affinity"), EquipmentSlot.HEAD);
}

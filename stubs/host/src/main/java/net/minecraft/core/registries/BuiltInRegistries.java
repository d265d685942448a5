// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/** The registries' storage; Forge's ForgeRegistries wrap these same instances. */
public class BuiltInRegistries {
    /**
     * Minecraft's item, block, fluid and entity type registries are defaulted (air, empty, pig)
     * for unknown ids; these plain ones return null.
     */
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, "net.minecraft.world.item.Items");
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID, "net.minecraft.world.level.material.Fluids");
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType");
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, "net.minecraft.world.inventory.MenuType");
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final MappedRegistry<Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE, "net.minecraft.world.entity.ai.attributes.Attributes");
    /**
     * No vanilla tabs are loaded here; Minecraft registers its own tabs at bootstrap.
     */
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Item> f_257033_ = ITEM;
}

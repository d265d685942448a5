// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays, registered under minecraft:<name>. */
public class SoundEvents {
    /**
     * Only these few vanilla sounds exist in this stub; the game's SoundEvents declares and
     * registers every vanilla sound.
     */
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11745_ = register("block.chain.place");
    public static final SoundEvent f_11748_ = register("block.chest.locked");
    public static final SoundEvent f_11778_ = register("item.bucket.empty");
    public static final SoundEvent f_11780_ = register("item.bucket.empty_lava");
    public static final SoundEvent f_11781_ = register("item.bucket.fill");
    public static final SoundEvent f_11783_ = register("item.bucket.fill_lava");
    public static final SoundEvent f_11794_ = register("block.chain.break");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11912_ = register("entity.generic.eat");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11991_ = register("block.grass.place");
    public static final SoundEvent f_11996_ = register("block.gravel.break");
    public static final SoundEvent f_12286_ = register("block.portal.trigger");
    public static final SoundEvent f_12287_ = register("block.portal.travel");
    public static final SoundEvent f_12404_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12473_ = register("entity.snowball.throw");
    public static final SoundEvent f_12490_ = register("ui.button.click");
    public static final SoundEvent f_12506_ = register("entity.villager.ambient");
    public static final SoundEvent f_12507_ = register("entity.villager.celebrate");
    public static final SoundEvent f_144050_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_144209_ = register("block.moss.place");
    public static final SoundEvent f_144243_ = register("block.amethyst_cluster.place");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.m_262824_(id));
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.VariantHolder;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Extends TamableAnimal directly in this stub; Minecraft's Parrot extends ShoulderRidingEntity and
 * keeps its variant in synced entity data rather than a plain field.
 */
public class Parrot extends TamableAnimal implements VariantHolder<Parrot.Variant> {
    private Variant variant = Variant.values()[0];

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_29438_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 6.0D).m_22268_(Attributes.f_22280_, 0.4D)
                .m_22268_(Attributes.f_22279_, 0.2D);
    }

    @Override
    public Variant m_28554_() {
        return variant;
    }

    @Override
    public void m_28464_(Variant variant) {
        this.variant = variant;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", variant.ordinal());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int id = tag.m_128451_("Variant");
        this.variant = Variant.values()[id >= 0 && id < Variant.values().length ? id : 0];
    }

    public enum Variant {
        RED_BLUE, BLUE, GREEN, YELLOW_BLUE, GRAY
    }
}

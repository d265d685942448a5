// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.VariantHolder;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Fox extends Animal implements VariantHolder<Fox.Type> {
    private Type variant = Type.values()[0];

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_28553_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22277_, 32.0D).m_22268_(Attributes.f_22281_, 2.0D);
    }

    @Override
    public Type m_28554_() {
        return variant;
    }

    @Override
    public void m_28464_(Type variant) {
        this.variant = variant;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves an int "Variant" ordinal here; Minecraft's Fox saves a string "Type" holding the
        // type's serialized name instead.
        tag.m_128405_("Variant", variant.ordinal());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int id = tag.m_128451_("Variant");
        this.variant = Type.values()[id >= 0 && id < Type.values().length ? id : 0];
    }

    public enum Type {
        RED, SNOW
    }
}

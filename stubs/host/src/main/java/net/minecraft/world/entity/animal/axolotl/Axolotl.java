// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.VariantHolder;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public class Axolotl extends Animal implements VariantHolder<Axolotl.Variant> {
    private Variant variant = Variant.values()[0];

    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_149176_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 14.0D).m_22268_(Attributes.f_22279_, 1.0D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    @Override
    public int m_6062_() {
        return 6000;
    }

    @Override
    public void m_6075_() {
        int airSupply = m_20146_();
        super.m_6075_();
        m_149193_(airSupply);
    }

    protected void m_149193_(int previousAirSupply) {
        if (m_6084_() && !m_20069_()) {
            // Stops at -20 and deals no damage; Minecraft's Axolotl, on reaching -20 out of water,
            // resets air to 0 and deals drying-out damage.
            m_20301_(Math.max(-20, previousAirSupply - 1));
        } else {
            m_20301_(m_6062_());
        }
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
        LUCY, WILD, GOLD, CYAN, BLUE
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

public class DefaultAttributes {
    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> vanilla;

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = ForgeHooks.getAttributesView().get(type);
        if (supplier != null) return supplier;
        if (vanilla == null) {
            vanilla = Map.of(
                    EntityType.f_20532_, Player.m_36340_().m_22265_(),
                    EntityType.f_20501_, Zombie.m_34328_().m_22265_(),
                    EntityType.f_20510_, Pig.m_29503_().m_22265_());
        }
        supplier = vanilla.get(type);
        // A type with no registered supplier gets the plain living attributes in this stub; the
        // game has no such fallback.
        return supplier != null ? supplier : LivingEntity.m_21183_().m_22265_();
    }
}

/*
 * Defines a thrown projectile whose item is the Gaia fragment. On any hit it passes a position
 * from resolveImpactPos and its owning player to EffectGaiaFragment.applyImpactEffect, then calls
 * m_146870_ on itself. The other overrides return fixed values. Each constructor ends up with the
 * entity type registered in ModEntities as GAIA_FRAGMENT_PROJECTILE.
 */
package com.calnotia.aylelrpgdrops.entity;

import com.calnotia.aylelrpgdrops.effectsitems.EffectGaiaFragment;
import com.calnotia.aylelrpgdrops.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class GaiaFragmentProjectileEntity extends ThrowableItemProjectile {

    /**
     * Its signature matches EntityType.EntityFactory, so ModEntities passes this constructor as
     * GaiaFragmentProjectileEntity::new when building the type.
     */
    public GaiaFragmentProjectileEntity(EntityType<? extends GaiaFragmentProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * This and the coordinate constructor read GAIA_FRAGMENT_PROJECTILE.get(), so they can only be
     * used once that registry entry has been filled.
     */
    public GaiaFragmentProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.GAIA_FRAGMENT_PROJECTILE.get(), shooter, level);
    }

    public GaiaFragmentProjectileEntity(Level level, double x, double y, double z) {
        super(ModEntities.GAIA_FRAGMENT_PROJECTILE.get(), x, y, z, level);
    }

    @NotNull
    @Override
    protected Item m_7881_() {
        return ModItems.GAIA_FRAGMENT.get();
    }

    @Override
    protected void m_6532_(@NotNull HitResult result) {
        super.m_6532_(result);
        // When the level's f_46443_ flag is set, the method stops after the super call, so the
        // impact effect and m_146870_ run only when the flag is clear.
        if (this.m_9236_().f_46443_) {
            return;
        }

        BlockPos impactPos = this.resolveImpactPos(result);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // owner is null whenever m_19749_ returns anything other than a ServerPlayer,
            // including null, so applyImpactEffect gets null for non-player or missing owners.
            ServerPlayer owner = this.m_19749_() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            EffectGaiaFragment.applyImpactEffect(serverLevel, impactPos, owner);
        }
        // Reached on every hit that passes the flag check, even when the level is not a
        // ServerLevel and no effect was applied.
        this.m_146870_();
    }

    /**
     * Chooses the position by hit kind. A block hit gives m_82425_ passed through m_121945_ with
     * the hit's m_82434_, and an entity hit gives the struck entity's m_20183_. Any other result
     * falls back to this projectile's own m_20183_.
     */
    private BlockPos resolveImpactPos(HitResult result) {
        if (result instanceof BlockHitResult blockHitResult) {
            return blockHitResult.m_82425_().m_121945_(blockHitResult.m_82434_());
        }
        if (result instanceof EntityHitResult entityHitResult) {
            return entityHitResult.m_82443_().m_20183_();
        }
        return this.m_20183_();
    }

    @Override
    protected float m_7139_() {
        // A fixed 0.03F that replaces the parent's m_7139_ value.
        return 0.03F;
    }

    @Override
    public boolean m_20068_() {
        return false;
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @NotNull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's NetworkHooks builds the spawn packet so clients can create this mod-registered
        // entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Lets a living entity stand on a fluid whenever EffectArtefactBoots.canWalkOnFluid allows it for
 * that entity and fluid state.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityFluidWalkingMixin {

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void aylelrpgdrops$walkOnFluidWithBoots(FluidState fluid, CallbackInfoReturnable<Boolean> cir) {
        // Only ever forces true; when the check fails, the vanilla canStandOnFluid result is kept,
        // so vanilla standing rules still apply.
        if (EffectArtefactBoots.canWalkOnFluid((LivingEntity) (Object) this, fluid)) {
            cir.setReturnValue(true);
        }
    }
}

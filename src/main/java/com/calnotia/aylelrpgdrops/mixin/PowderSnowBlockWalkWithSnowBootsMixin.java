/*
 * Decides powder snow walking for players from EffectArtefactBoots.canWalkOnPowderSnow. The hook
 * is static because the target method is static.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.PowderSnowBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PowderSnowBlock.class)
public abstract class PowderSnowBlockWalkWithSnowBootsMixin {

    @Inject(method = "canEntityWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void aylelrpgdrops$walkOnPowderSnowWithSnowBoots(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // For players who fail the m_5833_() check, the result is replaced outright, so a false
        // here overrides whatever vanilla would have allowed; other entities keep the vanilla
        // answer.
        if (entity instanceof Player player && !player.m_5833_()) {
            cir.setReturnValue(EffectArtefactBoots.canWalkOnPowderSnow(player));
        }
    }
}

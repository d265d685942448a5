/*
 * Starts fall flying for a player who holds an elytra artefact, without needing a flyable chest
 * item.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerFallFlyingWithArtefactElytraMixin {

    @Inject(method = "tryToStartFallFlying", at = @At("HEAD"), cancellable = true)
    private void aylelrpgdrops$startFlyingWithArtefactElytra(CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        // Any of these states leaves the decision to vanilla, which is also left to run when no
        // artefact is present.
        if (self.m_20096_() || self.m_21255_() || self.m_20069_() || self.m_21023_(MobEffects.f_19620_)) {
            return;
        }
        if (!EffectArtefactBoots.hasElytraArtefact(self)) {
            return;
        }

        // Flight is started here and true is returned, so the vanilla method body is skipped
        // entirely for artefact holders.
        self.m_36320_();
        cir.setReturnValue(true);
    }
}

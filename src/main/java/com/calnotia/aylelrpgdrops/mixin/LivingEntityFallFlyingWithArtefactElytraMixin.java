/*
 * Keeps a player fall flying when EffectArtefactBoots reports an elytra artefact, even though the
 * chest item cannot fly. If every check below passes, the vanilla update is cancelled so it cannot
 * end the flight, and this code emits a game event at intervals instead.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityFallFlyingWithArtefactElytraMixin {

    @Inject(method = "updateFallFlying", at = @At("HEAD"), cancellable = true)
    private void aylelrpgdrops$keepFlyingWithArtefactElytra(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        // The player must already be in the m_21255_() state and hold the artefact; otherwise
        // vanilla runs as usual.
        if (!player.m_21255_() || !EffectArtefactBoots.hasElytraArtefact(player)) {
            return;
        }
        if (player.m_20096_() || player.m_20159_() || player.m_21023_(MobEffects.f_19620_)) {
            return;
        }
        // A chest item that can fly by itself is left to vanilla, so this path only covers flight
        // with no working elytra.
        if (player.m_6844_(EquipmentSlot.CHEST).canElytraFly(player)) {
            return;
        }

        // Skip the vanilla update so flight is not stopped for lack of a real elytra
        ci.cancel();

        // Fires once every ten values: with m_21256_() at 9 the sum is 10 and the event is
        // emitted; from 10 to 18 it is not; at 19 it fires again.
        if ((player.m_21256_() + 1) % 10 == 0) {
            player.m_146850_(GameEvent.f_223705_);
        }
    }
}

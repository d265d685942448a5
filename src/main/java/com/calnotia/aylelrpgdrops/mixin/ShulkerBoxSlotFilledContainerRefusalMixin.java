/*
 * Applies the same holdsOtherItems refusal to a shulker box's menu slots, so such stacks cannot be
 * placed there by hand either.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import net.minecraft.world.inventory.ShulkerBoxSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShulkerBoxSlot.class)
public abstract class ShulkerBoxSlotFilledContainerRefusalMixin {

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void aylelrpgdrops$refuseFilledContainer(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Never grants placement, only denies it; other stacks fall through to the vanilla
        // mayPlace check.
        if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
            cir.setReturnValue(false);
        }
    }
}

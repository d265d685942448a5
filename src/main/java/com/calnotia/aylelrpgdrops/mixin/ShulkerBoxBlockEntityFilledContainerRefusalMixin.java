/*
 * Stops a shulker box block entity from accepting, through any face or from no face, a stack that
 * AbstractCollectorPetItem.holdsOtherItems flags.
 */
package com.calnotia.aylelrpgdrops.mixin;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShulkerBoxBlockEntity.class)
public abstract class ShulkerBoxBlockEntityFilledContainerRefusalMixin {

    @Inject(method = "canPlaceItemThroughFace", at = @At("HEAD"), cancellable = true)
    private void aylelrpgdrops$refuseFilledContainer(int slot, ItemStack stack, @Nullable Direction side, CallbackInfoReturnable<Boolean> cir) {
        // Only ever forces false; stacks that pass keep the vanilla answer, including its own
        // refusals.
        if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
            cir.setReturnValue(false);
        }
    }
}

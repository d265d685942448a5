/*
 * Handles right-clicks made while holding a PetRenameItem. Both Forge entity-interaction listeners
 * pass living targets to handleRenameItemEntityInteraction. On the client it opens a rename
 * screen, and on the server it checks the caller against the pet's owner UUID. Any result that
 * consumes the action cancels the event and becomes its cancellation result, so no other
 * interaction runs. handleRenameItemUse covers clicks that hit no entity. No state is kept between
 * calls.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.gui.GUIGeneral;
import com.calnotia.aylelrpgdrops.gui.GuiGeneralActionHandler;
import com.calnotia.aylelrpgdrops.items.PetRenameItem;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles right-click interactions for PetRenameItem on collector pets.
 *
 * Client side:
 * - Opens a GUIGeneral screen prefilled with the pet's current display name.
 * - Sends rename request with the selected entity UUID.
 *
 * Server side:
 * - Checks that the interacting player owns the pet.
 *
 * Interactions that consume the action cancel the entity interaction event.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PetRenameEffect {

    /**
     * Only entities implementing this interface react to the item. A null owner UUID is reported
     * to the player as a pet that was not found.
     */
    public interface RenameableCollectorPet {
        UUID getCollectorOwnerUuid();
        UUID getCollectorPetUuid();
        String getCurrentCollectorDisplayName();
        void applyCollectorDisplayName(String displayName);
    }
    
    /**
     * Handles use of the item in the air. sidedSuccess yields SUCCESS on the client and CONSUME on
     * the server, while only the server sends the red action-bar hint.
     */
    public static InteractionResultHolder<ItemStack> handleRenameItemUse(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof PetRenameItem)) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.aylelrpgdrops.pet_rename.aim_at_body").withStyle(ChatFormatting.RED), true);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Returns PASS for other items and for non-pet targets, so the callers leave the event
     * untouched in those cases.
     */
    public static InteractionResult handleRenameItemEntityInteraction(Level level, Player player, InteractionHand interactionHand, LivingEntity livingEntity) {
       ItemStack heldStack = player.getItemInHand(interactionHand);
       if (!(heldStack.getItem() instanceof PetRenameItem)) {
          return InteractionResult.PASS;
       } else if (livingEntity instanceof RenameableCollectorPet collectorPet) {
          if (level.isClientSide) {
             // The screen is keyed by the entity's own UUID, not by getCollectorPetUuid.
             openRenameGuiClient(livingEntity.getUUID(), collectorPet.getCurrentCollectorDisplayName());
             return InteractionResult.sidedSuccess(true);
          } else {
             UUID ownerUuid = collectorPet.getCollectorOwnerUuid();
             // CONSUME here still ends the interaction, so a pet with no owner swallows the click
             // but is not renamed.
             if (ownerUuid == null) {
                player.displayClientMessage(Component.translatable("message.aylelrpgdrops.collector_pet.not_found").withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
             } else if (!ownerUuid.equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("message.aylelrpgdrops.collector_pet.not_owner").withStyle(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
             } else {
                // This branch only validates ownership and renames nothing. The new name comes
                // from the client screen's submit callback.
                return InteractionResult.SUCCESS;
             }
          }
       } else {
          return InteractionResult.PASS;
       }
    }

    /**
     * OnlyIn keeps this Minecraft-client code off dedicated servers. The only call site is inside
     * the isClientSide branch.
     */
    @OnlyIn(Dist.CLIENT)
    private static void openRenameGuiClient(UUID targetEntityUuid, String currentName) {
       // A null current name becomes an empty prefill. Submitting forwards the entered text with
       // the target UUID, and the cancel callback does nothing.
       Minecraft.getInstance().setScreen(new GUIGeneral(
             Component.translatable("gui.aylelrpgdrops.pet_rename.title"),
             Component.translatable("gui.aylelrpgdrops.pet_rename.subtitle"),
             currentName == null ? "" : currentName,
             20,
             enteredName -> GuiGeneralActionHandler.submitRenamePetName(targetEntityUuid, enteredName),
             () -> {}
       ));
    }

    /**
     * Both this listener and the Specific variant below run the same logic, so whichever entity
     * event Forge fires for the click gets handled.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
       Player player = event.getEntity();
       Level level = player.level();
       InteractionHand interactionHand = event.getHand();
       Entity target = event.getTarget();
       ItemStack heldStack = player.getItemInHand(interactionHand);
 
       // Returning early here leaves every other right-click untouched.
       if (!(heldStack.getItem() instanceof PetRenameItem)) {
          return;
       }
 
       if (target instanceof LivingEntity livingEntity) {
          InteractionResult interactionResult = handleRenameItemEntityInteraction(level, player, interactionHand, livingEntity);
          // consumesAction is true for SUCCESS and CONSUME. For example, a non-owner gets CONSUME,
          // and the event is canceled with that result.
          if (interactionResult.consumesAction()) {
             event.setCanceled(true);
             event.setCancellationResult(interactionResult);
          }
       }
    }

    /**
     * Same flow as onPlayerInteractEntity, applied to the position-specific interaction event.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
       Player player = event.getEntity();
       Level level = player.level();
       InteractionHand interactionHand = event.getHand();
       Entity target = event.getTarget();
       ItemStack heldStack = player.getItemInHand(interactionHand);
 
       if (!(heldStack.getItem() instanceof PetRenameItem)) {
          return;
       }
 
       if (target instanceof LivingEntity livingEntity) {
          InteractionResult interactionResult = handleRenameItemEntityInteraction(level, player, interactionHand, livingEntity);
          if (interactionResult.consumesAction()) {
             event.setCanceled(true);
             event.setCancellationResult(interactionResult);
          }
       }
    }
}

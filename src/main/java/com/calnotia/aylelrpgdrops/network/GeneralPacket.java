/*
 * Client-to-server request made of an action id, a target entity UUID and a text value. decode
 * reads the fields in the order that encode writes them. handle runs the request on the server's
 * work queue, where a rename of the sender's active collector pet is checked against ownership,
 * the live collector, the equipped card and a rename item in hand. After those checks it updates
 * the card, the ranking and the display name, uses up one rename item and syncs the client.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.CollectorPetBehavior;
import com.calnotia.aylelrpgdrops.items.PetRenameItem;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class GeneralPacket {

    public static final String ACTION_SUBMIT_INITIAL_PET_NAME = "submit_initial_pet_name";
    public static final String ACTION_RENAME_ACTIVE_PET = "rename_active_pet";

    /**
     * Upper limit in characters for a pet name after trimming; longer names are cut, not rejected.
     */
    private static final int MAX_NAME_LENGTH = 20;

    private final String actionId;
    private final UUID targetUuid;
    private final String textValue;

    /**
     * Null action and text become empty strings, so encode never writes a null string; targetUuid
     * is kept as given.
     */
    public GeneralPacket(String actionId, UUID targetUuid, String textValue) {
        this.actionId = actionId == null ? "" : actionId;
        this.targetUuid = targetUuid;
        this.textValue = textValue == null ? "" : textValue;
    }

    /**
     * Field order here must match decode exactly: action id, UUID, then text.
     */
    public static void encode(GeneralPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.actionId);
        buf.m_130077_(packet.targetUuid);
        buf.m_130070_(packet.textValue);
    }

    public static GeneralPacket decode(FriendlyByteBuf buf) {
        String actionId = buf.m_130277_();
        UUID targetUuid = buf.m_130259_();
        String textValue = buf.m_130277_();
        return new GeneralPacket(actionId, targetUuid, textValue);
    }

    /**
     * The work is queued for the server thread, but the packet is marked handled at once, outside
     * the lambda.
     */
    public static void handle(GeneralPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // An empty action id or missing UUID drops the request silently; any other unknown id
            // falls to the empty default and does nothing.
            if (packet.actionId.isEmpty() || packet.targetUuid == null) {
                return;
            }
            switch (packet.actionId) {
                case ACTION_RENAME_ACTIVE_PET ->
                        handleRenameActivePet(player, packet.targetUuid, packet.textValue);
                default -> {
                }
            }
        });
        ctx.setPacketHandled(true);
    }

    private static void handleRenameActivePet(ServerPlayer player, UUID targetEntityUuid, String rawName) {
        // Blank input such as "   " trims to empty and is refused with a message before any entity
        // lookup.
        String finalName = sanitizeName(rawName);
        if (finalName.isEmpty()) {
            sendRed(player, "message.aylelrpgdrops.collector_pet.name_empty");
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The entity is looked up by UUID only in the sender's own server level.
        Entity entity = serverLevel.m_8791_(targetEntityUuid);
        if (!(entity instanceof PetRenameEffect.RenameableCollectorPet renameablePet)) {
            sendRed(player, "message.aylelrpgdrops.collector_pet.not_found");
            return;
        }

        // A pet with no recorded owner is refused just like one owned by someone else.
        UUID ownerUuid = renameablePet.getCollectorOwnerUuid();
        if (ownerUuid == null || !ownerUuid.equals(player.m_20148_())) {
            sendRed(player, "message.aylelrpgdrops.collector_pet.not_owner");
            return;
        }

        // Only the player's currently summoned collector may be renamed
        if (entity != EffectCollectorPet.getLiveCollector(player)) {
            sendRed(player, "message.aylelrpgdrops.collector_pet.not_found");
            return;
        }

        // The name is stored on the equipped card, so a summoned pet without an equipped card
        // cannot be renamed.
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(player);
        if (equipment == null || !equipment.hasEquippedCard()) {
            sendRed(player, "message.aylelrpgdrops.collector_pet.not_found");
            return;
        }

        // The card is changed on a copy and only then written back with setEquippedCard; if the
        // item is not a CollectorPetBehavior, nothing is changed.
        ItemStack copie = equipment.getEquippedCard().m_41777_();
        if (!(copie.m_41720_() instanceof CollectorPetBehavior item)) {
            return;
        }

        if (!(player.m_21120_(InteractionHand.MAIN_HAND).m_41720_() instanceof PetRenameItem)
                && !(player.m_21120_(InteractionHand.OFF_HAND).m_41720_() instanceof PetRenameItem)) {
            return;
        }

        item.initializePetData(copie);
        item.setPetName(copie, finalName, true);
        item.setInitialNamingDone(copie, true);
        equipment.setEquippedCard(copie);

        if (player.m_20194_() != null) {
            // The ranking entry is keyed by the pet UUID read from the updated copy.
            CollectorPetRankingData.get(player.m_20194_()).rename(AbstractCollectorPetItem.readPetUuid(copie), finalName);
        }

        renameablePet.applyCollectorDisplayName(finalName);

        // Main hand is checked first; a rename is only applied while one hand holds a PetRenameItem.
        consumeRenameItem(player);

        // The client gets the new card only after every server-side change is done.
        CollectorPetEquipmentCapabilityHandler.syncToClient(player);

        player.m_5661_(
                Component.m_237110_("message.aylelrpgdrops.collector_pet.renamed", new Object[]{finalName}), false);
    }

    private static void sendRed(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Trims before truncating, so a trailing space can remain: "Sir Fluffington the Great" (25
     * chars) becomes "Sir Fluffington the " (20 chars).
     */
    private static String sanitizeName(String rawName) {
        if (rawName == null) {
            return "";
        }
        String cleaned = rawName.trim();
        if (cleaned.length() > MAX_NAME_LENGTH) {
            cleaned = cleaned.substring(0, MAX_NAME_LENGTH);
        }
        return cleaned;
    }

    /**
     * Takes at most one item, from one hand only, by shrinking the held stack by 1.
     */
    private static void consumeRenameItem(ServerPlayer player) {
        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        if (mainHand.m_41720_() instanceof PetRenameItem) {
            mainHand.m_41774_(1);
            return;
        }
        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        if (offHand.m_41720_() instanceof PetRenameItem) {
            offHand.m_41774_(1);
        }
    }
}

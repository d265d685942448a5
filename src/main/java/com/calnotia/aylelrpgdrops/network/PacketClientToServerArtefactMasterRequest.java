/*
 * Handles one client request made from the open ArtefactMaster window. The request either resends
 * the listing of a source, or donates one unit or a whole stack from one slot of that source in
 * exchange for notoriety points. Client and server share one wire format (action, source id, slot,
 * expected item, whole-stack flag): toBytes writes it and the buffer constructor reads it back in
 * the same order. On the server, handle checks the sender and the menu. donate then revalidates
 * the stack, removes it, credits NestorNotorietyData, works out which artefact slots were newly
 * opened and replies with a sync packet carrying a Reaction. Every refusal path also sends a sync,
 * so the client listing is always refreshed.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;
import com.calnotia.aylelrpgdrops.utility.PlayerItemSources;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

/**
 * Demande d'interaction avec l'ArtefactMaster :
 * - {@link #ACTION_SHOW_SOURCE} : liste des cartes Nestor d'une source
 *   (inventaire ou sac/sabretache precis).
 * - {@link #ACTION_DONATE} : dons cibles renvoyes par le client. Le serveur
 *   revalide l'unite depositee avant de consommer l'item.
 *
 * Une source non valide (sac absent/deplace) vide la liste.
 */
public class PacketClientToServerArtefactMasterRequest {
    /**
     * Any action value other than ACTION_DONATE is served by handle as a show request.
     */
    public static final int ACTION_SHOW_SOURCE = 0;
    public static final int ACTION_DONATE = 1;

    // Borne defensive sur la longueur de l'identifiant de source (trafic reseau).
    private static final int MAX_ID_LENGTH = 128;

    /**
     * Objets jamais acceptes par les PNJ. Surchargeable par les packs via
     * le tag d'items aylelrpgleveling:refused_by_npcs.
     */
    public static final TagKey<Item> REFUSED_BY_NPCS =
            ItemTags.create(new ResourceLocation("aylelrpgleveling", "refused_by_npcs"));

    /**
     * True only for a non-empty stack that is in the REFUSED_BY_NPCS tag. donate refuses such
     * stacks before removing anything.
     */
    public static boolean isRefusedByNpcs(ItemStack stack) {
        return !stack.m_41619_() && stack.m_204117_(REFUSED_BY_NPCS);
    }

    /**
     * These fields are set either by the client-side constructor or by decoding. handle reads them
     * on the server.
     */
    private final int action;
    private final String sourceId;
    private final int slot;
    private final Item expectedItem;
    private final boolean wholeStack;

    public PacketClientToServerArtefactMasterRequest(int action, String sourceId, int slot,
                                                     Item expectedItem, boolean wholeStack) {
        this.action = action;
        // A null id becomes "" so that toBytes always has a string to write.
        this.sourceId = sourceId == null ? "" : sourceId;
        this.slot = slot;
        this.expectedItem = expectedItem;
        this.wholeStack = wholeStack;
    }

    /** Demande le contenu d'une source. */
    public static PacketClientToServerArtefactMasterRequest show(String sourceId) {
        // A show request carries slot -1 and a fixed item only so that it fits the shared wire
        // format. The show branch of handle reads neither value.
        return new PacketClientToServerArtefactMasterRequest(
                ACTION_SHOW_SOURCE, sourceId, -1, Items.f_41852_, false);
    }

    /**
     * The field order here must match toBytes exactly. The id is read with the same 128-character
     * bound it was written with.
     */
    public PacketClientToServerArtefactMasterRequest(FriendlyByteBuf buf) {
        this.action = buf.m_130242_();
        this.sourceId = buf.m_130136_(MAX_ID_LENGTH);
        this.slot = buf.m_130242_();
        // The item is sent as an entry of the built-in item registry, so the server resolves it to
        // a registered item.
        this.expectedItem = buf.m_236816_(BuiltInRegistries.f_257033_);
        this.wholeStack = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(sourceId, MAX_ID_LENGTH);
        buf.m_130130_(slot);
        buf.m_236818_(BuiltInRegistries.f_257033_, expectedItem);
        buf.writeBoolean(wholeStack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the server thread, while setPacketHandled below runs at once,
        // before that work.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || sender.m_20194_() == null) return;
            // On ne sert que la fenetre de l'ArtefactMaster ouverte.
            if (!(sender.f_36096_ instanceof ArtefactMasterMenu menu)
                    || !menu.m_6875_(sender)) return;

            // Every action other than ACTION_DONATE, unknown values included, only resends the
            // listing for sourceId.
            if (action == ACTION_DONATE) {
                donate(sender, menu);
            } else {
                PacketServerToClientArtefactMasterSync.send(sender, sourceId, null);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Revalide l'unite depositee puis la consomme et la transforme en
     * points de notoriete. Le client ne decide ni de l'identite de l'item,
     * ni du gain.
     */
    private void donate(ServerPlayer player, ArtefactMasterMenu menu) {
        // A missing or moved bag gives null. stored then falls back to the empty stack, which the
        // check below rejects, so src is never null past that check.
        PlayerItemSources.Source src = PlayerItemSources.find(player, sourceId);
        ItemStack stored = src == null ? ItemStack.f_41583_ : src.getItem(slot);
        // The slot must still hold the item the client named. If the content changed between
        // listing and click, the client gets a plain resync and nothing is removed.
        if (stored.m_41619_() || expectedItem == null || !stored.m_150930_(expectedItem)
                || isRefusedByNpcs(stored)) {
            PacketServerToClientArtefactMasterSync.send(player, sourceId, null);
            return;
        }

        // Nom affiche, lu avant consommation.
        String name = stored.m_41786_().getString();

        // Protection sac : un item qui CONTIENT des items n'est presque
        // jamais une carte Nestor (sacs a drops, conteneurs...). On
        // refuse cote serveur, independamment de ce que le client propose.
        if (holdsItems(stored)) {
            PacketServerToClientArtefactMasterSync.send(
                    player, sourceId, new PacketServerToClientArtefactMasterSync.Reaction(
                    "refused_container", name, 0, 0L, 0, 0));
            return;
        }

        // Rarete/pts/colonne : ceux de l'UNITE reellement consommee.
        String rarityName = EffectCollectorPet.resolveNestorRarityName(stored);
        // Rarity, rarity column and per-item points are all read from the stored stack before
        // removal, because the removal may leave the slot empty.
        int rarityColumn = NestorNotorietyData.rarityColumn(rarityName);
        int perItem = JsonConfigManager.getNestorPointsPerItem(rarityName);

        // want is the stack size or 1. count below is what removeItem actually returned, so points
        // are credited only for units really taken.
        int want = wholeStack ? stored.m_41613_() : 1;
        ItemStack removed = src.removeItem(slot, want);
        int count = removed.m_41613_();
        if (count <= 0) {
            PacketServerToClientArtefactMasterSync.send(player, sourceId, null);
            return;
        }
        // The product is computed in long. For example, 64 units at 5 points each give 320, and
        // large configured values cannot overflow an int.
        long points = (long) count * perItem;

        // Palier atteint avant la donation.
        NestorNotorietyData data = NestorNotorietyData.get(player.m_20194_());
        // The level is derived from the point total before and after addDonation. Comparing the
        // two levels detects a level gained by this donation.
        int levelBefore = NestorNotorietyData.levelForPoints(data.getPoints(player.m_20148_()));

        // Credit des points et de la donation au nom du joueur.
        data.addDonation(player.m_20148_(), player.m_7755_().getString(), rarityColumn, count, points);

        int levelAfter = NestorNotorietyData.levelForPoints(data.getPoints(player.m_20148_()));

        // Slots débloqués cette donation (index + 1), puis resync client.
        int unlocked = 0;
        if (levelAfter > levelBefore) {
            int playerLevel = EffectArtefactSlots.readPlayerLevel(player);
            // Scans the 7 artefact slots. unlocked keeps the highest slot index, plus one, that is
            // open at levelAfter but was closed at levelBefore. For example, if slots 2 and 3 are
            // newly open, unlocked is 4; if no slot opened, it stays 0.
            for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
                if (EffectArtefactSlots.isSlotOpen(i, levelAfter, playerLevel)
                        && !EffectArtefactSlots.isSlotOpen(i, levelBefore, playerLevel)) {
                    unlocked = i + 1;
                }
            }
            // The capability is resynced only when the level rose.
            PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
        }

        // Rarete de joie : Nestor applaudit.
        if (JsonConfigManager.isNestorJoyRarity(rarityName)) {
            // getNpc may return null, in which case the celebration is skipped and the donation
            // still completes.
            ArtefactMasterEntity npc = menu.getNpc();
            if (npc != null) {
                npc.celebrate();
            }
        }

        // The level sent in the Reaction is 0 unless this donation raised the level.
        PacketServerToClientArtefactMasterSync.send(player, sourceId,
                new PacketServerToClientArtefactMasterSync.Reaction(
                        reactionGroup(rarityName, count), name, count, points,
                        levelAfter > levelBefore ? levelAfter : 0, unlocked));
    }

    /**
     * Maps rarity and count to a reaction key. A null, BASIQUE or unknown rarity gives "pile" for
     * more than one unit and "junk" for one. For example, ("RARE", 1) gives "rare" and (null, 3)
     * gives "pile".
     */
    private static String reactionGroup(String rarityName, int count) {
        if (rarityName == null) return count > 1 ? "pile" : "junk";
        return switch (rarityName) {
            case "BASIQUE" -> count > 1 ? "pile" : "junk";
            case "COMMUN", "COMMUN_RARE" -> "common";
            case "RARE" -> "rare";
            case "LEGENDAIRE" -> "legendary";
            case "MYTHIQUE" -> "mythic";
            case "DIVIN" -> "divine";
            default -> count > 1 ? "pile" : "junk";
        };
    }

    /**
     * Vrai si l'item contient des objets : sac magique rempli, carte de
     * familier avec inventaire, ou donnees de bloc / tag portant une liste
     * "Items" non vide.
     */
    private static boolean holdsItems(ItemStack stack) {
        // Checks four places in order and returns on the first that holds items: magic bag
        // contents, the pet card inventory, block entity data, then the stack's own tag. The last
        // two look for a non-empty "Items" list of compound entries.
        if (EffectMagicBag.isMagicBag(stack)
                && MagicBagInventoryHelper.hasItems(stack)) {
            return true;
        }
        if (stack.m_41720_() instanceof AbstractCollectorPetItem
                && AbstractCollectorPetItem.hasPetInventoryItems(stack)) {
            return true;
        }
        CompoundTag blockTag = BlockItem.m_186336_(stack);
        if (blockTag != null && !blockTag.m_128437_("Items", 10).isEmpty()) return true;
        CompoundTag tag = stack.m_41783_();
        return tag != null && !tag.m_128437_("Items", 10).isEmpty();
    }
}

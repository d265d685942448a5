/*
 * Builds, encodes and applies the server's snapshot for the Artefact Master screen. send collects
 * the player's item sources and picks the selected one. It turns that source's non-empty,
 * non-refused slots into display copies tagged with a rarity column, then sends the packet to that
 * player only. The buffer constructor must read fields in the order toBytes writes them: source
 * headers, selected id, slot entries, notoriety, then an optional reaction behind a presence flag.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.client.ArtefactMasterScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;
import com.calnotia.aylelrpgdrops.utility.PlayerItemSources;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Snapshot of what the Artefact Master screen renders: the player's
 * inventory sources, the contents of the currently selected source, and
 * their Nestor notoriety standing.
 */
public class PacketServerToClientArtefactMasterSync {

	/**
	 * Upper limits the decoder accepts for the header and entry counts; send also stops collecting
	 * entries at MAX_ENTRIES, so a source with more listable items sends only its first 512.
	 */
	private static final int MAX_SOURCES = 64;
	private static final int MAX_ENTRIES = 512;

	private final List<SourceHeader> sources;
	private final String selectedId;
	private final List<SlotEntry> entries;
	private final ArtefactMasterMenu.NotorietySnapshot notoriety;
	/**
	 * Null when no action result goes with the snapshot; toBytes writes this as a false flag and
	 * the decoder restores null.
	 */
	@Nullable private final Reaction reaction;

	public record SourceHeader(String id, Component label) {
	}

	/**
	 * slot is the index in the selected source, not the list position, so empty or refused slots
	 * leave gaps in the numbering.
	 */
	public record SlotEntry(int slot, ItemStack stack, int rarityColumn) {
	}

	/**
	 * Optional result of an action, handed to the screen together with the
	 * snapshot.
	 */
	public record Reaction(String group, String itemName, int count, long points, int levelReached, int slotOpened) {
	}

	public PacketServerToClientArtefactMasterSync(List<SourceHeader> sources, String selectedId, List<SlotEntry> entries, ArtefactMasterMenu.NotorietySnapshot notoriety, @Nullable Reaction reaction) {
		this.sources = sources;
		this.selectedId = selectedId;
		this.entries = entries;
		this.notoriety = notoriety;
		this.reaction = reaction;
	}

	/**
	 * Rebuilds a full snapshot of {@code player}'s inventory, resolving
	 * {@code wantedSourceId} to a real source (falling back to the first
	 * available one if the id doesn't match any), and sends it.
	 */
	public static void send(ServerPlayer player, String wantedSourceId, @Nullable Reaction reaction) {
		List<PlayerItemSources.Source> all = PlayerItemSources.all(player);
		// The first source is the default, so an unknown wantedSourceId still gets a selection;
		// the loop replaces it with the first source whose id matches exactly.
		PlayerItemSources.Source selected = all.get(0);
		for (PlayerItemSources.Source s : all) {
			if (s.getId().equals(wantedSourceId)) {
				selected = s;
				break;
			}
		}

		List<SourceHeader> headers = new ArrayList<>(all.size());
		for (PlayerItemSources.Source s : all) {
			headers.add(new SourceHeader(s.getId(), s.getLabel()));
		}

		List<SlotEntry> entries = new ArrayList<>();
		for (int slot = 0; slot < selected.getSlotCount() && entries.size() < MAX_ENTRIES; slot++) {
			ItemStack stack = selected.getItem(slot);
			if (stack.m_41619_()) continue;
			// Items the NPCs refuse are left out of the list.
			if (PacketClientToServerArtefactMasterRequest.isRefusedByNpcs(stack)) continue;
			String rarity = EffectCollectorPet.resolveNestorRarityName(stack);
			int column = NestorNotorietyData.rarityColumn(rarity);
			entries.add(new SlotEntry(slot, displayCopy(stack), column));
		}

		NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
			new PacketServerToClientArtefactMasterSync(headers, selected.getId(), entries, ArtefactMasterMenu.NotorietySnapshot.readFromServer(player), reaction));
	}

	/**
	 * Display-only copy of {@code stack}, with magic bag contents and
	 * collector pet inventories stripped out.
	 */
	private static ItemStack displayCopy(ItemStack stack) {
		// Both strips below act on copy, never on the stack argument.
		ItemStack copy = stack.m_41777_();
		if (EffectMagicBag.isMagicBag(copy)) {
			MagicBagInventoryHelper.stripContentsForDisplay(copy);
		}
		if (copy.m_41720_() instanceof AbstractCollectorPetItem) {
			AbstractCollectorPetItem.stripPetInventory(copy);
		}
		return copy;
	}

	public PacketServerToClientArtefactMasterSync(FriendlyByteBuf buf) {
		int sourceCount = buf.m_130242_();
		// A count outside 0..MAX_SOURCES is read as zero, so no headers are read and the list is
		// empty.
		if (sourceCount < 0 || sourceCount > MAX_SOURCES) sourceCount = 0;
		List<SourceHeader> headers = new ArrayList<>(sourceCount);
		for (int i = 0; i < sourceCount; i++) {
			headers.add(new SourceHeader(buf.m_130136_(128), buf.m_130238_()));
		}
		this.sources = headers;
		this.selectedId = buf.m_130136_(128);

		int entryCount = buf.m_130242_();
		// Same guard for entries: a count below zero or above 512 gives an empty list. Each entry
		// is read as slot, stack, rarity column, as toBytes writes it.
		if (entryCount < 0 || entryCount > MAX_ENTRIES) entryCount = 0;
		List<SlotEntry> list = new ArrayList<>(entryCount);
		for (int i = 0; i < entryCount; i++) {
			list.add(new SlotEntry(buf.m_130242_(), buf.m_130267_(), buf.m_130242_()));
		}
		this.entries = list;
		this.notoriety = ArtefactMasterMenu.NotorietySnapshot.read(buf);
		// The flag tells whether the six reaction fields follow: group, item name, count, points,
		// level reached and slot opened.
		this.reaction = buf.readBoolean()
			? new Reaction(buf.m_130136_(32), buf.m_130136_(128), buf.m_130242_(), buf.m_130258_(), buf.m_130242_(), buf.m_130242_())
			: null;
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(sources.size());
		for (SourceHeader h : sources) {
			buf.m_130072_(h.id(), 128);
			buf.m_130083_(h.label());
		}
		buf.m_130072_(selectedId, 128);

		buf.m_130130_(entries.size());
		for (SlotEntry e : entries) {
			buf.m_130130_(e.slot());
			buf.m_130055_(e.stack());
			buf.m_130130_(e.rarityColumn());
		}

		notoriety.write(buf);

		buf.writeBoolean(reaction != null);
		if (reaction != null) {
			buf.m_130072_(reaction.group(), 32);
			// Trimmed to the length limit the string is written with.
			buf.m_130072_(cut(reaction.itemName(), 128), 128);
			buf.m_130130_(reaction.count());
			buf.m_130103_(reaction.points());
			buf.m_130130_(reaction.levelReached());
			buf.m_130130_(reaction.slotOpened());
		}
	}

	/**
	 * Gives "" for null and otherwise the first max characters; a 130-character item name is sent
	 * as its first 128.
	 */
	private static String cut(String value, int max) {
		if (value == null) return "";
		return value.length() <= max ? value : value.substring(0, max);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		// enqueueWork moves the update onto the main thread. DistExecutor makes sure the call to
		// ArtefactMasterScreen happens only on the client dist.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
			() -> () -> ArtefactMasterScreen.applySync(sources, selectedId, entries, notoriety, reaction)));
		ctx.get().setPacketHandled(true);
	}
}

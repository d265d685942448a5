/*
 * Decides which items count as magic bags and opens a bag's storage screen for one equipped in an
 * artefact slot. An item counts as a bag only when its registry key's m_135815_ value is one of
 * the four bag ids; every lookup goes through isValidBagId. Opening resolves the stack in the
 * artefact slot, maps it to a bag id, then gets a slot count from configuration. It opens a
 * networked menu whose extra data carries that id, count and slot. A bag sitting in the ordinary
 * inventory is never opened here; the player only gets the grimoire message.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.gui.MagicBagMenu;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class EffectMagicBag {
    /**
     * These ids double as registry paths, switch labels and the suffix of the container
     * translation key, so renaming one changes all three.
     */
    public static final String ADVENTURER_BAG = "adventurer_bag";
    public static final String SMALL_MAGIC_BAG = "small_magic_bag";
    public static final String MEDIUM_MAGIC_BAG = "medium_magic_bag";
    public static final String LARGE_MAGIC_BAG = "large_magic_bag";

    private EffectMagicBag() {}

    public static void handleBagOpenFromInventorySlot(ServerPlayer player, int slotIndex) {
        if (player == null) return;
        // Out-of-range indices from the caller are dropped silently rather than letting the
        // f_35974_ list throw.
        if (slotIndex < 0 || slotIndex >= player.m_150109_().f_35974_.size()) return;

        ItemStack stack = player.m_150109_().f_35974_.get(slotIndex);
        if (stack.m_41619_() || !isMagicBag(stack)) return;

        // Even for a real bag nothing opens here; the player is only told to use it through the
        // grimoire/artefact route.
        EffectArtefactSlots.sendUseFromGrimoireMessage(player);
    }

    public static void openBagFromArtefactSlot(ServerPlayer player, int artefactSlot) {
        ItemStack bagStack = EffectArtefactSlots.findEquippedInSlot(player, artefactSlot);
        // A non-bag or empty slot yields "", which fails the check below and produces the
        // invalid_config message.
        String bagId = getBagIdFromStack(bagStack);
        if (!isValidBagId(bagId)) {
            player.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.magic_bag.invalid_config")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        int bagSlotCount = getBagSlotCount(bagId);
        // Configuration can return zero or a negative count, and a container of that size is
        // refused instead of being created.
        if (bagSlotCount <= 0) {
            player.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.magic_bag.invalid_size")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        // A new container is built on every opening; the menu factory and the client data below
        // both capture the same bagId, bagSlotCount and artefactSlot.
        SimpleContainer bagInventory = new SimpleContainer(bagSlotCount);
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider(
                        (containerId, playerInventory, openingPlayer) ->
                                MagicBagMenu.forArtefactSlot(containerId, playerInventory, bagInventory, bagId, artefactSlot),
                        Component.m_237115_(getContainerTranslationKey(bagId))),
                extraData -> MagicBagMenu.writeOpeningData(extraData, bagId, bagSlotCount, artefactSlot));
    }

    public static boolean isMagicBag(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return isMagicBag(stack.m_41720_());
    }

    public static boolean isMagicBag(Item item) {
        return isValidBagId(getItemRegistryPath(item));
    }

    public static String getBagIdFromStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        String path = getItemRegistryPath(stack.m_41720_());
        // Registered items whose path is not a bag id also map to "", so callers only need to test
        // for the empty string.
        return isValidBagId(path) ? path : "";
    }

    public static boolean isValidBagId(String bagId) {
        return switch (bagId) {
            case ADVENTURER_BAG, SMALL_MAGIC_BAG, MEDIUM_MAGIC_BAG, LARGE_MAGIC_BAG -> true;
            default -> false;
        };
    }

    public static boolean isAdventurerBag(String bagId) {
        return ADVENTURER_BAG.equals(bagId);
    }

    public static int getBagSlotCount(String bagId) {
        return switch (bagId) {
            // Each bag passes its own fixed number as the second argument to getBagSlots; unknown
            // ids get 0, which openBagFromArtefactSlot rejects.
            case ADVENTURER_BAG -> JsonConfigManager.getBagSlots(bagId, 56);
            case SMALL_MAGIC_BAG -> JsonConfigManager.getBagSlots(bagId, 98);
            case MEDIUM_MAGIC_BAG -> JsonConfigManager.getBagSlots(bagId, 154);
            case LARGE_MAGIC_BAG -> JsonConfigManager.getBagSlots(bagId, 210);
            default -> 0;
        };
    }

    public static String getContainerTranslationKey(String bagId) {
        return "container.aylelrpgdrops." + bagId;
    }

    private static String getItemRegistryPath(Item item) {
        if (item == null) return "";
        // Unregistered items give "", which isValidBagId rejects, so they never count as bags.
        if (ForgeRegistries.ITEMS.getKey(item) == null) return "";

        return ForgeRegistries.ITEMS.getKey(item).m_135815_();
    }
}

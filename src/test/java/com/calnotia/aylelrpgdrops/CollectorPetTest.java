/*
 * Exercises collector pet cards. It covers equipping and unequipping through the network packet,
 * and the live pet that follows its owner across teleports, dimensions, death and login. It also
 * covers loot pickup with levelling, renaming with the rename item, and the card's name and
 * tooltip. Each test runs on the shared server player placed at AREA, and reset empties its cards
 * and inventory before and after. The static helpers reset and card are also called from
 * CollectorMasterTest.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.entity.CollectorPetData;
import com.calnotia.aylelrpgdrops.entity.ModEntities;
import com.calnotia.aylelrpgdrops.gui.GUIGeneral;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorPetEquipRequest;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CollectorPetTest {

    /** A corner of the overworld no other test builds in. */
    static final Vec3 AREA = new Vec3(1000.5, 100, 1000.5);

    private ServerPlayer sp;
    private Vec3 home;

    @BeforeEach
    void setUp() {
        // Remembers where the player stood so tearDown can put it back after the test moves it to
        // AREA.
        sp = StandInGame.player();
        home = sp.position();
        reset(sp);
        sp.m_6021_(AREA.x, AREA.y, AREA.z);
    }

    @AfterEach
    void tearDown() {
        // tearDown also clears the recorded chat messages and closes any client screen a test
        // opened, such as the rename screen.
        reset(sp);
        sp.m_6021_(home.x, home.y, home.z);
        sp.standInMessages.clear();
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Unequips the card (despawning the pet) and empties the inventory. */
    static void reset(ServerPlayer player) {
        // The inventory is emptied before unequipping so the returned card has room; unequipping
        // into a full inventory keeps the card equipped, as the swap test shows. The second clear
        // removes the card that came back, so the player ends with nothing.
        player.getInventory().m_6211_();
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(player);
        // The equipment may be null, so it is checked before asking whether a card is equipped.
        if (equipment != null && equipment.hasEquippedCard()) EffectCollectorPet.unequip(player);
        player.getInventory().m_6211_();
    }

    static ItemStack card(RegistryObject<Item> item, String name) {
        ItemStack stack = new ItemStack(item.get());
        AbstractCollectorPetItem pet = (AbstractCollectorPetItem) stack.getItem();
        // initializePetData fills in the card's pet data first. A null name skips naming and
        // leaves the default; the equip test's unnamed pig pet shows Cochonou.
        pet.initializePetData(stack);
        if (name != null) pet.setPetName(stack, name, true);
        return stack;
    }

    /** Equips a card as the drops grimoire page does: the card in a slot, then the equip packet. */
    static CollectorPetEquipment equipThroughPacket(ServerPlayer player, ItemStack card) {
        // Slot 5 is overwritten. The client tick after the packet carries the server's update to
        // the client player, which the equip test reads back.
        player.getInventory().items.set(5, card);
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(5));
        StandInGame.clientTick();
        return CollectorPetEquipmentCapabilityHandler.get(player);
    }

    static ItemEntity drop(ServerLevel level, double x, double y, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        // addFreshEntity returning false means the level refused the drop, so the helper fails the
        // test at this point.
        assertTrue(level.addFreshEntity(item));
        return item;
    }

    private static String text(List<Component> lines) {
        // Joins tooltip lines with newlines. A label and its value end up joined within one line,
        // as in the name label followed by Tipsy.
        return lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    // ---- Equip / unequip ----

    @Test
    void equipAndUnequipFromTheGrimoirePageSyncsTheClient() {
        // An unnamed card is equipped. It leaves slot 5 and becomes active with the player as last
        // master, and a pet entity appears with the player as its owner.
        CollectorPetEquipment server = equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, null));

        assertTrue(server.hasEquippedCard());
        assertTrue(sp.getInventory().items.get(5).isEmpty());
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) server.getEquippedCard().getItem();
        assertTrue(item.isPetActive(server.getEquippedCard()));
        assertEquals(sp.getUUID(), item.getLastMasterUuid(server.getEquippedCard()));
        Entity pet = EffectCollectorPet.getLiveCollector(sp);
        assertNotNull(pet);
        assertTrue(pet.m_20147_());
        assertTrue(pet.m_20151_());
        assertEquals("Cochonou", pet.m_7770_().getString());
        assertEquals(sp.getUUID(), ((CollectorPetData) pet).getCollectorOwnerUuid());

        CollectorPetEquipment client = CollectorPetEquipmentCapabilityHandler.get(Minecraft.m_91087_().f_91074_);
        // The client's copy of the equipped card carries the same pet UUID as the server's, which
        // shows the update reached the client.
        assertEquals(item.getPetUUID(server.getEquippedCard()), AbstractCollectorPetItem.readPetUuid(client.getEquippedCard()));

        // After UNEQUIP and a client tick, both sides report no card and the pet is removed. The
        // card comes back inactive into slot 0, since the inventory was otherwise empty.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(PacketClientToServerCollectorPetEquipRequest.UNEQUIP));
        StandInGame.clientTick();
        assertFalse(server.hasEquippedCard());
        assertFalse(client.hasEquippedCard());
        assertTrue(pet.isRemoved());
        assertNull(EffectCollectorPet.getLiveCollector(sp));
        ItemStack back = sp.getInventory().items.get(0);
        assertSame(ModItems.PIG_COLLECTOR_PET.get(), back.getItem());
        assertFalse(item.isPetActive(back));
    }

    @Test
    void equipSwapsCardsAndRefusesWhatDoesNotFit() {
        CollectorPetEquipment equipment = equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, "First"));
        Entity first = EffectCollectorPet.getLiveCollector(sp);

        // A second card replaces the first: the first goes back to the inventory, its pet leaves.
        equipThroughPacket(sp, card(ModItems.FOX_COLLECTOR_PET, "Second"));
        // Equipping over an equipped card puts the old pig card back into the inventory; exactly
        // one pig card is counted afterwards.
        assertSame(ModItems.FOX_COLLECTOR_PET.get(), equipment.getEquippedCard().getItem());
        assertTrue(first.isRemoved());
        Entity second = EffectCollectorPet.getLiveCollector(sp);
        assertEquals("Second", second.m_7770_().getString());
        assertEquals(1, sp.getInventory().items.stream().filter(s -> s.getItem() == ModItems.PIG_COLLECTOR_PET.get()).count());

        // A slot that holds no card, or an index out of range, changes nothing.
        sp.getInventory().m_6211_();
        // A stack of 4 items that are not cards sits in slot 3, and slot 99 is outside the
        // inventory. The live pet stays the same object and the 4 items are untouched.
        sp.getInventory().items.set(3, new ItemStack(Items.f_42155_, 4));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(3));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(99));
        assertSame(second, EffectCollectorPet.getLiveCollector(sp));
        assertEquals(4, sp.getInventory().items.get(3).getCount());

        // With the inventory full, the old card cannot come back: the slot is restored whole.
        for (int i = 0; i < 36; i++) sp.getInventory().items.set(i, new ItemStack(Items.f_42155_, 64));
        ItemStack two = card(ModItems.PIG_COLLECTOR_PET, "Twins");
        two.m_41764_(2);
        sp.getInventory().items.set(7, two);
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(7));
        assertEquals(2, sp.getInventory().items.get(7).getCount());
        assertSame(ModItems.FOX_COLLECTOR_PET.get(), equipment.getEquippedCard().getItem());
        assertSame(second, EffectCollectorPet.getLiveCollector(sp));
        // Unequipping into a full inventory keeps the pet out and warns.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorPetEquipRequest(-1));
        // Here the slot index -1 is sent. The full inventory keeps the card equipped and the pet
        // in the world, and the warning is read from the last action-bar message.
        assertTrue(equipment.hasEquippedCard());
        assertFalse(second.isRemoved());
        assertEquals("message.aylelrpgdrops.collector_pet.inventory_full",
                sp.standInActionBarMessages.get(sp.standInActionBarMessages.size() - 1).getString());
    }

    // ---- Pet lifecycle ----

    @Test
    void petFollowsItsOwnerAcrossTeleportsDimensionsDeathAndLogin() {
        MinecraftServer server = StandInGame.server();
        // The UUID comes from a fixed string, and the profile is reused below to log the same
        // player in again.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("pet-owner".getBytes()), "PetOwner");
        ServerPlayer owner = new ServerPlayer(server, server.overworld(), profile);
        owner.m_6021_(AREA.x + 50, AREA.y, AREA.z);
        // Logging in through the player list makes the owner an online player, so logout and the
        // second login below go through the same list.
        server.getPlayerList().login(owner);
        try {
            owner.getInventory().items.set(0, card(ModItems.PIG_COLLECTOR_PET, "Follower"));
            // Equips straight from slot 0 without the packet; the pet appears within 3 blocks
            // (squared distance under 9).
            EffectCollectorPet.equipFromInventorySlot(owner, 0);
            Entity pet = EffectCollectorPet.getLiveCollector(owner);
            assertNotNull(pet);
            assertTrue(pet.distanceToSqr(owner) < 9.0);

            // Only the registered pet may exist: another collector for the same owner is refused.
            Entity ghost = ModEntities.PIG_COLLECTOR_PET.get().m_20615_(server.overworld());
            ((CollectorPetData) ghost).setCollectorOwnerUuid(owner.getUUID());
            // A second pig collector owned by the same UUID is placed at the owner. addFreshEntity
            // returns false because the owner's registered pet already exists.
            ghost.moveTo(owner.getX(), owner.getY(), owner.getZ(), 0, 0);
            assertFalse(server.overworld().addFreshEntity(ghost));

            // The owner walks off 60 blocks: the same pet is teleported back beside them.
            owner.m_6021_(owner.getX() + 60, owner.getY(), owner.getZ());
            // After the owner moves 60 blocks along x and 2 ticks pass, the same entity object is
            // back within 48 blocks.
            StandInGame.tick(2);
            assertSame(pet, EffectCollectorPet.getLiveCollector(owner));
            assertTrue(pet.distanceToSqr(owner) < 48 * 48);

            // Changing dimension: the old pet leaves, a new one is summoned in the new level.
            ServerLevel nether = server.m_129880_(Level.f_46429_);
            // The move into the nether level removes the old pet and registers a new one in that
            // level.
            owner.m_8999_(nether, 0.5, 80, 0.5, 0, 0);
            assertTrue(pet.isRemoved());
            Entity netherPet = EffectCollectorPet.getLiveCollector(owner);
            assertSame(nether, netherPet.level());

            // Death despawns it, the respawn brings it back.
            owner.m_6667_(owner.m_269291_().generic());
            assertTrue(netherPet.isRemoved());
            assertNull(EffectCollectorPet.getLiveCollector(owner));
            // The respawn event is posted directly on the Forge event bus, and the pet is summoned
            // again in response.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(owner, false));
            assertNotNull(EffectCollectorPet.getLiveCollector(owner));

            // Logging out despawns it; logging in again (the player's data read back) summons it again.
            Entity beforeLogout = EffectCollectorPet.getLiveCollector(owner);
            server.getPlayerList().m_11286_(owner);
            assertTrue(beforeLogout.isRemoved());
            assertNull(EffectCollectorPet.getLiveCollector(owner));
            // A new ServerPlayer object with the same profile logs in. Its pet is found under that
            // new object and carries the card's name, Follower.
            ServerPlayer again = new ServerPlayer(server, server.overworld(), profile);
            server.getPlayerList().login(again);
            Entity afterLogin = EffectCollectorPet.getLiveCollector(again);
            assertNotNull(afterLogin);
            assertEquals("Follower", afterLogin.m_7770_().getString());
        } finally {
            // The owner is looked up by UUID, since it may now be the second object, and logged
            // out so later tests never find it online.
            ServerPlayer online = server.getPlayerList().getPlayer(profile.getId());
            if (online != null) server.getPlayerList().m_11286_(online);
        }
    }

    // ---- Pickup ----

    @Test
    void petPicksUpNearbyLootAndLevelsUp() {
        MinecraftServer server = StandInGame.server();
        // Opens an AREA test: the pig card named Gatherer is equipped through the packet, and the
        // recorded messages are cleared so only messages from the pickup remain.
        CollectorPetEquipment equipment = equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, "Gatherer"));
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) equipment.getEquippedCard().getItem();
        sp.standInMessages.clear();

        // Drops 20 items 5 blocks from the player; 60 ticks give the pet time to reach them and
        // move them into the player's inventory.
        ItemEntity loot = drop(sp.m_284548_(), AREA.x + 5, AREA.y, AREA.z, new ItemStack(Items.f_42155_, 20));
        StandInGame.tick(60);

        assertTrue(loot.isRemoved());
        assertEquals(20, sp.getInventory().items.stream().filter(s -> s.getItem() == Items.f_42155_).mapToInt(ItemStack::getCount).sum());
        ItemStack card = equipment.getEquippedCard();
        assertEquals(20, item.getCollectedCount(card));
        // 20 items without rarity at 2 XP each pay exactly the 40 XP level 1 needs.
        assertEquals(2, item.getPetLevel(card));
        assertEquals(0L, item.getPetXp(card));
        // Messages render here as the key followed by its arguments in brackets, as in the
        // level-up message asserted here.
        assertTrue(sp.standInMessages.stream().anyMatch(m -> m.getString().equals("message.aylelrpgdrops.collector_pet.level_up[Gatherer, 2]")));
        CollectorPetRankingData.RankingPage page = CollectorPetRankingData.get(server)
                .getPage(CollectorPetRankingData.Metric.COLLECTED, CollectorPetRankingData.KEY_GENERAL, 0, 500, server);
        // The ranking line's master name is the player's name, Dev. The pet shows up in both the
        // general collected view and the pig species level view.
        assertTrue(page.lines().stream().anyMatch(l -> l.name().equals("Gatherer") && l.value() == 20 && l.masterName().equals("Dev")));
        CollectorPetRankingData.RankingPage levels = CollectorPetRankingData.get(server)
                .getPage(CollectorPetRankingData.Metric.LEVEL, "aylelrpgdrops:pig_collector_pet", 0, 500, server);
        assertTrue(levels.lines().stream().anyMatch(l -> l.name().equals("Gatherer") && l.value() == 2));
    }

    @Test
    void petGivesUpOnAnItemItCannotReachAndTakesTheNextOne() {
        ServerLevel level = sp.m_284548_();
        List<BlockPos> wall = new java.util.ArrayList<>();
        // The wall fills x 992 to 996, y 100 to 102, z 995 to 1002, and the walled drop at (993.5,
        // 100, 998.5) lies inside it. The open drop is 6 blocks east of AREA. The pet starts
        // closer to the walled drop, so it goes for that one first.
        for (int x = 992; x <= 996; x++)
            for (int y = 100; y <= 102; y++)
                for (int z = 995; z <= 1002; z++) wall.add(new BlockPos(x, y, z));
        wall.forEach(p -> level.m_46597_(p, Blocks.f_50069_.m_49966_()));
        ItemEntity walled = null, open = null;
        try {
            equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, "Stubborn"));
            Entity pet = EffectCollectorPet.getLiveCollector(sp);
            // Walled in: the pet walks into the stone and can neither reach nor see the item.
            walled = drop(level, 993.5, 100, 998.5, new ItemStack(Items.f_42155_, 1));
            open = drop(level, 1006.5, 100, 1000.5, new ItemStack(Items.f_42155_, 3));
            assertTrue(pet.distanceToSqr(walled) < pet.distanceToSqr(open));

            // After 60 ticks both drops remain, so the pet is still after the walled item. By 200
            // ticks it has given up and taken the open drop, whose 3 items reach the player.
            StandInGame.tick(60);
            assertFalse(walled.isRemoved());
            assertFalse(open.isRemoved());
            StandInGame.tick(140);
            assertFalse(walled.isRemoved());
            assertTrue(open.isRemoved(), "the pet never gave up on the walled-in item");
            assertEquals(3, sp.getInventory().items.stream().filter(s -> s.getItem() == Items.f_42155_).mapToInt(ItemStack::getCount).sum());
        } finally {
            // The wall and both drops are removed even when an assert fails, since the blocks sit
            // near AREA, where the other tests in this class run.
            wall.forEach(p -> level.m_46597_(p, Blocks.f_50016_.m_49966_()));
            if (walled != null) walled.discard();
            if (open != null) open.discard();
        }
    }

    // ---- Rename ----

    @Test
    void renameItemOnOwnPetOpensTheNameScreenAndRenamesCardPetAndRanking() {
        MinecraftServer server = StandInGame.server();
        CollectorPetEquipment equipment = equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, "Oldname"));
        Entity pet = EffectCollectorPet.getLiveCollector(sp);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // The rename item goes into the slot the main hand reads from, on both the server and the
        // client player. Each holds two, so one use leaves a count to check.
        sp.getInventory().items.set(sp.getInventory().f_35977_, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 2));
        local.getInventory().items.set(local.getInventory().f_35977_, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 2));
        try {
            // The right-click runs on both sides: the server checks ownership, the client opens the screen.
            assertTrue(sp.m_36157_(pet, InteractionHand.MAIN_HAND).m_19077_());
            // The server-side interaction succeeds without opening the pet menu; the rename screen
            // comes only from the client-side interaction below.
            assertFalse(sp.f_36096_ instanceof com.calnotia.aylelrpgdrops.gui.CollectorPetMenu);
            local.m_36157_(pet, InteractionHand.MAIN_HAND);
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof GUIGeneral);
            GUIGeneral screen = (GUIGeneral) Minecraft.m_91087_().f_91080_;
            // Twenty presses of key 259 come before the name is typed, and key 257 submits. The
            // asserts after show the screen closed and the name became exactly Biscuit.
            for (int i = 0; i < 20; i++) screen.m_7933_(259, 0, 0);
            for (char c : "Biscuit".toCharArray()) screen.m_5534_(c, 0);
            screen.m_7933_(257, 0, 0);

            assertNull(Minecraft.m_91087_().f_91080_);
            ItemStack card = equipment.getEquippedCard();
            AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.getItem();
            assertEquals("Biscuit", item.getPetName(card));
            assertTrue(item.isInitialNamingDone(card));
            assertEquals("Biscuit", pet.m_7770_().getString());
            // One of the two rename items was used up.
            assertEquals(1, sp.getMainHandItem().getCount());
            // The client tick carries the renamed card to the client's copy, and the ranking also
            // lists the new name.
            StandInGame.clientTick();
            CollectorPetEquipment client = CollectorPetEquipmentCapabilityHandler.get(local);
            assertEquals("Biscuit", item.readPetNameForDisplay(client.getEquippedCard()));
            assertTrue(CollectorPetRankingData.get(server).getPage(CollectorPetRankingData.Metric.LEVEL,
                    CollectorPetRankingData.KEY_GENERAL, 0, 500, server).lines().stream().anyMatch(l -> l.name().equals("Biscuit")));
        } finally {
            // The client inventory is cleared here because reset only clears the server player.
            local.getInventory().m_6211_();
        }
    }

    @Test
    void renameIsRefusedForBlankNamesForeignPetsAndPetsNotSummoned() {
        equipThroughPacket(sp, card(ModItems.PIG_COLLECTOR_PET, "Keeper"));
        Entity pet = EffectCollectorPet.getLiveCollector(sp);
        sp.getInventory().items.set(sp.getInventory().f_35977_, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 1));
        sp.standInActionBarMessages.clear();

        // GeneralPacket is sent first with the pet's UUID and a blank name, then with an unknown
        // UUID. Each gets its own action-bar message in order; nothing is renamed and the rename
        // item is not used.
        NetworkHandler.INSTANCE.sendToServer(new com.calnotia.aylelrpgdrops.network.GeneralPacket("rename_active_pet", pet.getUUID(), "   "));
        NetworkHandler.INSTANCE.sendToServer(new com.calnotia.aylelrpgdrops.network.GeneralPacket("rename_active_pet", UUID.randomUUID(), "Nobody"));

        assertEquals(List.of("message.aylelrpgdrops.collector_pet.name_empty", "message.aylelrpgdrops.collector_pet.not_found"),
                sp.standInActionBarMessages.stream().map(Component::getString).toList());
        assertEquals("Keeper", pet.m_7770_().getString());
        assertEquals(1, sp.getMainHandItem().getCount());

        // A foreign pet: the server refuses the right-click with the rename item.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("rename-stranger".getBytes()), "Stranger");
        MinecraftServer server = StandInGame.server();
        // A stranger with a fixed-UUID profile logs in at AREA, next to the pet.
        ServerPlayer stranger = new ServerPlayer(server, server.overworld(), profile);
        stranger.m_6021_(AREA.x, AREA.y, AREA.z);
        server.getPlayerList().login(stranger);
        try {
            stranger.getInventory().items.set(stranger.getInventory().f_35977_, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 1));
            stranger.m_36157_(pet, InteractionHand.MAIN_HAND);
            assertEquals("message.aylelrpgdrops.collector_pet.not_owner",
                    stranger.standInActionBarMessages.get(stranger.standInActionBarMessages.size() - 1).getString());
            // Without the rename item, a stranger's right-click only tells whose pet it is.
            stranger.getInventory().m_6211_();
            // With an empty hand the stranger is told the owner's name, Dev, and no pet menu
            // opens.
            stranger.m_36157_(pet, InteractionHand.MAIN_HAND);
            assertEquals("message.aylelrpgdrops.collector_pet.belongs_to[Dev]",
                    stranger.standInActionBarMessages.get(stranger.standInActionBarMessages.size() - 1).getString());
            assertFalse(stranger.f_36096_ instanceof com.calnotia.aylelrpgdrops.gui.CollectorPetMenu);
        } finally {
            // Logged out in finally, so the stranger is never left online for later tests.
            server.getPlayerList().m_11286_(stranger);
        }
    }

    // ---- Card name and tooltip ----

    @Test
    void cardNameAndTooltipShowTierLevelXpCollectedAndStats() {
        ItemStack stack = card(ModItems.PIG_COLLECTOR_PET, "Tipsy");
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) stack.getItem();
        // Tier 3 shows as +3 in the name; naming is marked done and 1234 collected items are
        // counted.
        item.setTier(stack, 3);
        item.setInitialNamingDone(stack, true);
        item.addCollectedCount(stack, 1234);
        // 40 + 91 XP is exactly the cost of levels 1 and 2, so addExperience reports 2 levels
        // gained and leaves the pet at level 3 with no XP. The next 7 XP leaves 7 toward level 4.
        assertEquals(2, item.addExperience(stack, 40 + 91)); // level 1 needs 40, level 2 needs 91
        item.addExperience(stack, 7);

        assertEquals("item.aylelrpgdrops.pig_collector_pet +3", stack.m_41786_().getString());
        String tooltip = text(stack.m_41651_(sp, TooltipFlag.f_256752_));
        assertTrue(tooltip.contains("#011"), tooltip);
        assertTrue(tooltip.contains("tooltip.aylelrpgdrops.name_labelTipsy"), tooltip);
        assertTrue(tooltip.contains("tooltip.aylelrpgdrops.collected_items_label1234"), tooltip);
        assertTrue(tooltip.contains("tooltip.aylelrpgdrops.collector_level_label3 / 150"), tooltip);
        long need = AbstractCollectorPetItem.getXpRequiredForNextLevel(3);
        // The required XP is printed with formatGrouped, so the expected text is built with the
        // same formatting.
        assertTrue(tooltip.contains("tooltip.aylelrpgdrops.collector_xp_label7 / " + AbstractCollectorPetItem.formatGrouped(need)), tooltip);
        assertTrue(tooltip.contains("item.aylelrpgdrops.pig_collector_pet.tooltip.pickup_radius"), tooltip);
        assertTrue(tooltip.contains("item.aylelrpgdrops.pig_collector_pet.tooltip.move_speed"), tooltip);

        // An unnamed card shows the placeholder; at the tier cap the XP line says max level.
        ItemStack fresh = new ItemStack(ModItems.PIG_COLLECTOR_PET.get());
        // A card built without initializePetData or a name shows the not-named placeholder.
        assertTrue(text(fresh.m_41651_(sp, TooltipFlag.f_256752_)).contains("item.aylelrpgdrops.pig_collector_pet.tooltip.not_named_yet"));
        assertNull(fresh.m_41783_(), "showing the tooltip writes nothing into the card");
        // A quarter of Long.MAX_VALUE in XP stops at level 150, the cap shown in the level line,
        // and the XP line then shows the max-level text.
        item.addExperience(stack, Long.MAX_VALUE / 4);
        assertEquals(150, item.getPetLevel(stack));
        assertTrue(text(stack.m_41651_(sp, TooltipFlag.f_256752_)).contains("tooltip.aylelrpgdrops.collector_max_level"));
    }
}

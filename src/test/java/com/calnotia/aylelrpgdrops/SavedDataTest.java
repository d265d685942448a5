/*
 * Checks that the mod's three saved-data classes, collector pet ranking, Nestor notoriety and
 * locked blocks, survive a server restart by writing NBT and reading it back. The first test fills
 * each one, restarts through StandInGame.restart(), fetches fresh instances and compares values,
 * then removes the locks it added. The second builds damaged or old-format tags by hand and passes
 * them to each class's static load, expecting bad entries to be dropped or clamped rather than
 * loaded.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;
import com.calnotia.aylelrpgdrops.world.LockedBlocksData;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The mod's saved data written to NBT with the world and read back after a restart (giants: WorldTest). */
class SavedDataTest {

    /** What a restart does to saved data: the world saves, the live objects go, the next lookup loads the NBT. */
    static void restart(ServerLevel overworld) {
        overworld.saveAll();
        overworld.m_8895_().standInReload();
        // LockedBlocksData also keeps a cache of its own, cleared so the next get reads from NBT.
        LockedBlocksData.clearCache();
    }

    @Test
    void rankingNotorietyAndLocksSurviveARestart() {
        MinecraftServer server = StandInGame.server();

        ItemStack card = new ItemStack(ModItems.FOX_COLLECTOR_PET.get());
        AbstractCollectorPetItem pet = (AbstractCollectorPetItem) card.m_41720_();
        pet.initializePetData(card);
        // A random suffix makes the name unique, so the filter below finds this pet and no other
        // entry.
        pet.setPetName(card, "Saved Fox " + UUID.randomUUID(), true);
        // The last master is the test player, whose name "Dev" is checked after the restart.
        pet.setLastMaster(card, StandInGame.player());
        pet.addCollectedCount(card, 12);
        CollectorPetRankingData ranking = CollectorPetRankingData.get(server);
        ranking.record(card, 100L);

        UUID donor = UUID.randomUUID();
        int rare = NestorNotorietyData.rarityColumn("RARE");
        NestorNotorietyData notoriety = NestorNotorietyData.get(server);
        // Three items given in the rare column and 250 points, both read back after the restart.
        notoriety.addDonation(donor, "Donor", rare, 3, 250);
        notoriety.markDialoguesSeen(donor, 2);

        UUID keyId = UUID.randomUUID();
        UUID placer = UUID.randomUUID();
        BlockPos a = new BlockPos(7000, 70, 7000);
        BlockPos b = a.m_7494_();
        LockedBlocksData locks = LockedBlocksData.get(server);
        // Two positions under one key in one dimension, and a second lock under the same key in
        // another dimension with a different owner name.
        locks.addLock(keyId, "Dev", Level.f_46428_, List.of(a, b));
        locks.addLock(keyId, "Other", Level.f_46429_, List.of(a));
        locks.setPlacer(Level.f_46428_, a.m_122029_(), placer);

        server = StandInGame.restart();

        CollectorPetRankingData rankingBack = CollectorPetRankingData.get(server);
        // A different instance proves the data was loaded from NBT and not kept in memory.
        assertNotSame(ranking, rankingBack);
        CollectorPetRankingData.RankingLine line = rankingBack
                .getPage(CollectorPetRankingData.Metric.COLLECTED, CollectorPetRankingData.KEY_GENERAL, 0, 10_000, server)
                .lines().stream().filter(l -> l.name().equals(pet.getPetName(card))).findFirst().orElseThrow();
        assertEquals(12, line.value());
        assertEquals("Dev", line.masterName());
        assertEquals(CollectorPetRankingData.speciesIdOf(card.m_41720_()), line.speciesId());

        NestorNotorietyData notorietyBack = NestorNotorietyData.get(server);
        assertNotSame(notoriety, notorietyBack);
        assertEquals(250, notorietyBack.getPoints(donor));
        assertEquals(3, notorietyBack.getGivenCount(donor, rare));
        assertEquals(2, notorietyBack.getSeenDialogues(donor));

        LockedBlocksData locksBack = LockedBlocksData.get(server);
        assertNotSame(locks, locksBack);
        LockedBlocksData.Lock lock = locksBack.getLock(Level.f_46428_, a);
        assertNotNull(lock);
        assertSame(lock, locksBack.getLock(Level.f_46428_, b), "the position index is rebuilt");
        assertNotNull(locksBack.getLock(Level.f_46429_, a));
        // Both locks under the key count, one per dimension.
        assertEquals(2, locksBack.getLockCount(keyId));
        assertEquals("Dev", locksBack.getOwnerName(keyId), "the first lock's owner");
        assertEquals(placer, locksBack.getPlacer(Level.f_46428_, a.m_122029_()));
        // Removes what the test added, so the saved data does not carry these locks into later
        // runs.
        locksBack.getLocks(keyId).forEach(locksBack::removeLock);
        locksBack.removePlacer(Level.f_46428_, a.m_122029_());
        assertNull(locksBack.getLock(Level.f_46428_, a));
    }

    @Test
    void damagedOrPartialSavesLoadWhatIsValid() {
        CompoundTag locks = new CompoundTag();
        CompoundTag placers = new CompoundTag();
        placers.m_128359_("Dim", "minecraft:overworld");
        placers.m_128388_("Pos", new long[] {1L, 2L});
        // Two positions need 2 x 4 = 8 ints of UUIDs, but only 4 are given, so the lengths
        // disagree.
        placers.m_128385_("Ids", new int[] {1, 2, 3, 4});
        ListTag list = new ListTag();
        list.add(placers);
        locks.m_128365_("Placers", list);
        assertNull(LockedBlocksData.load(locks).getPlacer(Level.f_46428_, BlockPos.m_122022_(1L)), "arrays out of step: dropped");

        // A tag saved from empty data with "version" removed, giving the shape of an older save.
        CompoundTag oldNotoriety = new NestorNotorietyData().m_7176_(new CompoundTag());
        oldNotoriety.m_128473_("version");
        CompoundTag player = new CompoundTag();
        UUID id = UUID.randomUUID();
        player.m_128362_("id", id);
        player.m_128356_("points", -5L);
        // Type 10 is the NBT compound tag, so the list holds player compounds.
        oldNotoriety.m_128437_("players", 10).add(player);
        assertEquals(0, NestorNotorietyData.load(oldNotoriety).getPoints(id), "negative points clamp to 0");

        CompoundTag ranking = new CompoundTag();
        CompoundTag noSpecies = new CompoundTag();
        // A collector entry with a pet UUID but no species.
        noSpecies.m_128362_("pet", UUID.randomUUID());
        ranking.m_128365_("collectors", new ListTag());
        ranking.m_128437_("collectors", 10).add(noSpecies);
        // The entry is not loaded, so the page is empty even with no server passed.
        assertEquals(0, CollectorPetRankingData.load(ranking)
                .getPage(CollectorPetRankingData.Metric.LEVEL, CollectorPetRankingData.KEY_GENERAL, 0, 10, null).totalEntries());
    }
}

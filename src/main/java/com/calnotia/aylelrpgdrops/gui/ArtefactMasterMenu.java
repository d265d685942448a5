/*
 * Builds, serializes and deserializes the artefact master screen's opening state, and wraps it in
 * a menu with no slots. On the server, OpeningData.readFromServer gathers notoriety through
 * NotorietySnapshot.readFromServer, per-slot requirements from config, the unlocked dialogue
 * numbers and a one-time new-dialogue marker, and write puts all of it on a buffer. The client
 * constructor rebuilds it with read, which must consume the fields in exactly the order write
 * produced them. Only the server-side menu holds the NPC entity, and that reference alone drives
 * the validity check.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Read-only container menu for the artefact master NPC screen. Carries both the serialized
 * opening state over the wire and the live NPC reference on the server.
 */
public class ArtefactMasterMenu extends AbstractContainerMenu {

    /**
     * Compared directly against player.m_20280_(npc); only a menu built with an NPC ever uses it.
     */
    private static final double MAX_DISTANCE_SQR = 64.0;

    private final OpeningData data;
    /**
     * Null on the client constructor path and whenever the server constructor is given null, which
     * makes the validity check always pass.
     */
    @Nullable
    private final ArtefactMasterEntity npc;

    /**
     * Everything the screen needs, snapshotted on the server at open time.
     */
    public record OpeningData(
        String npcName,
        BlockPos npcPos,
        UUID npcUuid,
        NotorietySnapshot notoriety,
        int[] pointsPerRarity,
        int[] slotNotoriety,
        int[] slotPlayerLevel,
        int[] unlockedDialogues,
        int newDialogue,
        boolean levelingPresent
    ) {
        /**
         * Must run on the server: it reads stored notoriety and, as a side effect, marks newly
         * unlocked dialogues as seen, so two calls for one opening report a new dialogue only the
         * first time.
         */
        public static OpeningData readFromServer(ServerPlayer player, String npcName, BlockPos npcPos, UUID npcUuid) {
            NotorietySnapshot notoriety = NotorietySnapshot.readFromServer(player);
            // Kept equal to the seven flags built in NotorietySnapshot.readFromServer so that slot
            // indices line up between the requirement arrays and the open flags.
            int slots = PlayerArtefactSlots.SLOT_COUNT;
            int[] slotNotoriety = new int[slots];
            int[] slotPlayerLevel = new int[slots];
            for (int i = 0; i < slots; i++) {
                slotNotoriety[i] = JsonConfigManager.getArtefactSlotRequiredNotoriety(i);
                slotPlayerLevel[i] = EffectArtefactSlots.requiredPlayerLevelShown(i);
            }
            // Dialogue numbers are 1-based: base dialogues are 1..base, and extra entry i of
            // levels gets number base+i+1; the array is sized for every dialogue and trimmed to n
            // on return.
            int base = JsonConfigManager.getNestorBaseDialogueCount();
            int[] levels = JsonConfigManager.getNestorDialogueUnlockLevels();
            int[] all = new int[base + levels.length];
            int n = 0;
            for (int i = 1; i <= base; i++) all[n++] = i;
            int extrasUnlocked = 0;
            // extrasUnlocked ends as the highest passing index plus one, not a count: with base 3,
            // levels {2,5,4} and notoriety level 4, entries 0 and 2 pass, the result is 1,2,3,4,6,
            // and extrasUnlocked is 3.
            for (int i = 0; i < levels.length; i++) {
                if (notoriety.level() >= levels[i]) {
                    all[n++] = base + i + 1;
                    extrasUnlocked = i + 1;
                }
            }
            // Stays 0 unless extrasUnlocked exceeds the stored seen count; then it becomes
            // base+extrasUnlocked and the stored count is raised, so the next opening sends 0.
            int newDialogue = 0;
            if (player.m_20194_() != null && extrasUnlocked > 0) {
                NestorNotorietyData data = NestorNotorietyData.get(player.m_20194_());
                if (extrasUnlocked > data.getSeenDialogues(player.m_20148_())) {
                    newDialogue = base + extrasUnlocked;
                    data.markDialoguesSeen(player.m_20148_(), extrasUnlocked);
                }
            }
            int[] points = JsonConfigManager.getNestorPointsPerItemTable();
            boolean levelingPresent = ModList.get().isLoaded("aylelrpgleveling");
            return new OpeningData(
                npcName, npcPos, npcUuid, notoriety,
                points, slotNotoriety, slotPlayerLevel, Arrays.copyOf(all, n), newDialogue, levelingPresent);
        }

        /**
         * Field order here is the wire format; read consumes the same fields in the same order, so
         * adding or reordering a field means changing both.
         */
        public void write(FriendlyByteBuf buf) {
            buf.m_130072_(npcName, 64);
            buf.m_130064_(npcPos);
            buf.m_130077_(npcUuid);
            notoriety.write(buf);
            writeInts(buf, pointsPerRarity);
            writeInts(buf, slotNotoriety);
            writeInts(buf, slotPlayerLevel);
            writeInts(buf, unlockedDialogues);
            buf.m_130130_(newDialogue);
            buf.writeBoolean(levelingPresent);
        }

        public static OpeningData read(FriendlyByteBuf buf) {
            String npcName = buf.m_130136_(64);
            BlockPos npcPos = buf.m_130135_();
            UUID npcUuid = buf.m_130259_();
            NotorietySnapshot notoriety = NotorietySnapshot.read(buf);
            int[] pointsPerRarity = readInts(buf);
            int[] slotNotoriety = readInts(buf);
            int[] slotPlayerLevel = readInts(buf);
            int[] unlockedDialogues = readInts(buf);
            int newDialogue = buf.m_130242_();
            boolean levelingPresent = buf.readBoolean();
            return new OpeningData(
                npcName, npcPos, npcUuid, notoriety,
                pointsPerRarity, slotNotoriety, slotPlayerLevel, unlockedDialogues, newDialogue, levelingPresent);
        }

        private static void writeInts(FriendlyByteBuf buf, int[] values) {
            buf.m_130130_(values.length);
            for (int v : values) buf.m_130130_(v);
        }

        private static int[] readInts(FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            // Arrays written through writeInts must stay at 64 entries or fewer: a larger length
            // prefix is treated as 0 here and its values are left unread.
            if (n < 0 || n > 64) n = 0;
            int[] values = new int[n];
            for (int i = 0; i < n; i++) values[i] = buf.m_130242_();
            return values;
        }
    }

    /** Notoriety block of the opening data. {@code slotOpen} is indexed by artefact slot. */
    public record NotorietySnapshot(long points, int level, long levelStart, long nextLevel, boolean[] slotOpen) {

        /**
         * Points fall back to 0 when player.m_20194_() is null; the level and both level
         * boundaries all derive from this one points value, so they stay consistent with each
         * other.
         */
        public static NotorietySnapshot readFromServer(ServerPlayer player) {
            long points = player.m_20194_() == null
                ? 0L
                : NestorNotorietyData.get(player.m_20194_()).getPoints(player.m_20148_());
            int level = NestorNotorietyData.levelForPoints(points);
            int playerLevel = EffectArtefactSlots.readPlayerLevel(player);
            boolean[] open = new boolean[PlayerArtefactSlots.SLOT_COUNT];
            for (int i = 0; i < open.length; i++) {
                open[i] = EffectArtefactSlots.isSlotOpen(i, level, playerLevel);
            }
            return new NotorietySnapshot(
                points, level,
                NestorNotorietyData.totalPointsForLevel(level),
                NestorNotorietyData.totalPointsForLevel(level + 1),
                open);
        }

        public void write(FriendlyByteBuf buf) {
            buf.m_130103_(points);
            buf.m_130130_(level);
            buf.m_130103_(levelStart);
            buf.m_130103_(nextLevel);
            buf.m_130130_(slotOpen.length);
            for (boolean open : slotOpen) buf.writeBoolean(open);
        }

        public static NotorietySnapshot read(FriendlyByteBuf buf) {
            long points = buf.m_130258_();
            int level = buf.m_130242_();
            long levelStart = buf.m_130258_();
            long nextLevel = buf.m_130258_();
            int n = buf.m_130242_();
            // Counts outside 0..16 become an empty array, and isSlotOpen then reports every slot
            // closed.
            if (n < 0 || n > 16) n = 0;
            boolean[] open = new boolean[n];
            for (int i = 0; i < n; i++) open[i] = buf.readBoolean();
            return new NotorietySnapshot(points, level, levelStart, nextLevel, open);
        }

        /** 0..1 progress between the start and end of the current notoriety level. */
        public float progress() {
            // Example: levelStart 100, nextLevel 300 and points 250 give 150/200 = 0.75; a span of
            // zero or less returns 1, and the clamp keeps points outside the level range within
            // 0..1.
            long span = nextLevel - levelStart;
            if (span <= 0) return 1.0f;
            return Math.max(0.0f, Math.min(1.0f, (float) (points - levelStart) / (float) span));
        }

        public boolean isSlotOpen(int slot) {
            // Any index outside the array, including every index when it is empty, counts as
            // closed instead of throwing.
            return slot >= 0 && slot < slotOpen.length && slotOpen[slot];
        }
    }

    /** Client-side constructor: reads the serialized opening state off the extra-data buffer. */
    public ArtefactMasterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        this(containerId, playerInventory, OpeningData.read(buf), null);
    }

    /** Server-side constructor: keeps the live NPC reference. */
    public ArtefactMasterMenu(int containerId, Inventory playerInventory,
                              OpeningData data, @Nullable ArtefactMasterEntity npc) {
        super(ModMenuTypes.ARTEFACT_MASTER_MENU.get(), containerId);
        this.data = data;
        this.npc = npc;
    }

    public OpeningData getData() {
        return data;
    }

    public String getNpcName() {
        return data.npcName();
    }

    public BlockPos getNpcPos() {
        return data.npcPos();
    }

    public java.util.UUID getNpcUuid() {
        return data.npcUuid();
    }

    @Nullable
    public ArtefactMasterEntity getNpc() {
        return npc;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Client-side menus carry no live NPC and always stay valid.
        if (npc == null) return true;
        // The NPC must pass m_6084_ and the player's m_20280_ value to it must not exceed
        // MAX_DISTANCE_SQR.
        return npc.m_6084_() && player.m_20280_(npc) <= MAX_DISTANCE_SQR;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Read-only: no slots, nothing to shift-click.
        return ItemStack.f_41583_;
    }
}

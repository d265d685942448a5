// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

/**
 * A 27-slot container with an optional loot table. Vanilla loot tables are data the stand-in does not ship, so a
 * roll starts from no items and then goes through the global loot modifiers (ForgeHooks.modifyLoot).
 */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state, 27);
    }

    public void m_59626_(ResourceLocation lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
        m_6596_();
    }

    /** Rolls the loot table once into random empty slots, then forgets it. */
    public void m_59640_(Player player) {
        if (lootTable == null || !(f_58857_ instanceof ServerLevel level)) return;
        ResourceLocation table = lootTable;
        lootTable = null;
        RandomSource random = lootTableSeed == 0L ? level.f_46441_ : RandomSource.m_216335_(lootTableSeed);
        LootContext context = new LootContext.Builder(level)
                .withParameter(LootContextParams.f_81460_,
                        new Vec3(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5))
                .withOptionalParameter(LootContextParams.f_81455_, player)
                .withRandom(random)
                .create(table);
        ObjectArrayList<ItemStack> loot = ForgeHooks.modifyLoot(table, new ObjectArrayList<>(), context);
        // Unlike Minecraft's fill, stacks are not split or shuffled across slots; each goes whole
        // into one random empty slot, and any past the last free slot is dropped.
        for (ItemStack stack : loot) {
            List<Integer> empty = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).m_41619_()) empty.add(i);
            }
            if (empty.isEmpty()) break;
            items.set(empty.get(random.m_188503_(empty.size())), stack);
        }
        m_6596_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        m_59640_(null);
        return super.m_8020_(slot);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Unlike Minecraft, which skips the items when a loot table is set, items are loaded and
        // saved alongside the table.
        super.m_142466_(tag);
        lootTable = tag.m_128425_("LootTable", 8) ? ResourceLocation.m_135820_(tag.m_128461_("LootTable")) : null;
        lootTableSeed = tag.m_128454_("LootTableSeed");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
            if (lootTableSeed != 0L) tag.m_128356_("LootTableSeed", lootTableSeed);
        }
    }
}

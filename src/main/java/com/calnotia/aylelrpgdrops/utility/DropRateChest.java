/*
 * A global loot modifier that, unless a drop pool handles drops, the config disables it, or either
 * of two context parameters is set, rolls every registered mod item that has a rarity style
 * against its rarity's container drop rate. Each item that passes is appended once to the
 * generated loot. doApply does the gating and the loop, and tryDrop does the per-item checks and
 * roll, with rates and the blacklist read from DropsRarityConfigLoader.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.handler.DropsPoolRegistrar;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class DropRateChest extends LootModifier {
    /**
     * Codec.unit stores no data and always yields this one instance with no conditions, so
     * conditions from a data file are not decoded through it.
     */
    public static final Codec<DropRateChest> CODEC = Codec.unit(new DropRateChest(new LootItemCondition[0]));

    public DropRateChest(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // When the pool registrar reports that it handles drops, the loot list is returned
        // unchanged and no roll happens.
        if (DropsPoolRegistrar.isHandledByPool()) {
            return generatedLoot;
        }

        if (!DropsRarityConfigLoader.isEnabled()) return generatedLoot;
        if (context.m_78953_(LootContextParams.f_81461_) != null) return generatedLoot;
        if (context.m_78953_(LootContextParams.f_81457_) != null) return generatedLoot;

        // Each entry is rolled on its own, so one container can gain several items but at most one
        // of each.
        for (RegistryObject<? extends Item> registryObject : ModItems.ITEMS.getEntries()) {
            tryDrop(registryObject, generatedLoot, context);
        }
        return generatedLoot;
    }

    private static void tryDrop(RegistryObject<? extends Item> registryObject, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!registryObject.isPresent()) return;
        Item item = registryObject.get();
        if (!(item instanceof TooltipStyle.RarityStyledItem rarityItem)) return;

        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(item);
        if (registryName == null) return;
        if (DropsRarityConfigLoader.isBlacklisted(registryName.toString())) return;

        // The rate is looked up by the rarity enum's name, and a rate of zero or below skips the
        // roll entirely.
        double dropRate = DropsRarityConfigLoader.getContainerDropRateForRarity(rarityItem.getRarity().name());
        if (dropRate <= 0.0D) return;
        // The item is kept when the draw is at most the rate; with a rate of 0.25, a draw of 0.2
        // adds it and a draw of 0.3 does not.
        if (context.m_230907_().m_188500_() > dropRate) return;
        generatedLoot.add(new ItemStack(item, 1));
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}

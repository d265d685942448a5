/*
 * Rolls extra item drops when a mob dies, one independent chance per item in the DROPPABLE_ITEMS
 * table. onLivingDeath reads each item's rate from JsonConfigManager and raises it by the killer's
 * bonus from getKillerDropRateBonus. It then removes items ranked above the mob's rarity cap using
 * isRarityAllowed. Before each stack is dropped, rollSellValueIfAvailable may give it a sell
 * value. Every call into the leveling API checks first that the "aylelrpgleveling" mod is loaded,
 * so drops still work without it.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Manager pour gérer les taux de drop personnalisés par item à la mort des mobs
 * Utilise l'API CalnotiaRPG pour le bonus de chance de drop
 */
@Mod.EventBusSubscriber
public class DropRateManager {
    
    /**
     * Each key is the name passed to JsonConfigManager.getMobDropRate. HashMap iteration has no
     * fixed order, but every entry rolls on its own, so one death can drop several items.
     */
    private static final Map<String, RegistryObject<Item>> DROPPABLE_ITEMS = new HashMap<>();
    /**
     * Ranked from lowest to highest, and isRarityAllowed compares only positions in this list, so
     * a new rarity must be inserted at its rank.
     */
    private static final List<String> RARITY_ORDER = List.of(
            "BASIQUE", "COMMUN", "COMMUN_RARE", "RARE", "LEGENDAIRE", "MYTHIQUE", "DIVIN"
    );

    static {

        DROPPABLE_ITEMS.put("life_soul", ModItems.LIFE_SOUL);
        DROPPABLE_ITEMS.put("angel_feather", ModItems.ANGEL_FEATHER);
        DROPPABLE_ITEMS.put("seraphin_feather", ModItems.SERAPHIN_FEATHER);
        DROPPABLE_ITEMS.put("michael_feather", ModItems.MICHAEL_FEATHER);
        DROPPABLE_ITEMS.put("eternal_ration", ModItems.ETERNAL_RATION);
        
        // Grimoires
        DROPPABLE_ITEMS.put("mark_grimoire", ModItems.MARK_GRIMOIRE);
        DROPPABLE_ITEMS.put("recall_grimoire", ModItems.RECALL_GRIMOIRE);
        
        // Pets et compagnons
        DROPPABLE_ITEMS.put("pouly_collector_pet", ModItems.POULY_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("pet_rename_item", ModItems.PET_RENAME_ITEM);
        DROPPABLE_ITEMS.put("panda_collector_pet", ModItems.PANDA_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("bat_collector_pet", ModItems.BAT_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("mooshroom_collector_pet", ModItems.MOOSHROOM_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("ocelot_collector_pet", ModItems.OCELOT_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("allay_collector_pet", ModItems.ALLAY_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("turtle_collector_pet", ModItems.TURTLE_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("sheep_collector_pet", ModItems.SHEEP_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("parrot_collector_pet", ModItems.PARROT_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("fox_collector_pet", ModItems.FOX_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("pig_collector_pet", ModItems.PIG_COLLECTOR_PET);
        DROPPABLE_ITEMS.put("horse_collector_pet", ModItems.HORSE_COLLECTOR_PET);
        
        // Sacs magiques
        DROPPABLE_ITEMS.put("small_magic_bag", ModItems.SMALL_MAGIC_BAG);
        DROPPABLE_ITEMS.put("medium_magic_bag", ModItems.MEDIUM_MAGIC_BAG);
        DROPPABLE_ITEMS.put("large_magic_bag", ModItems.LARGE_MAGIC_BAG);
        
        // Écailles
        DROPPABLE_ITEMS.put("mermaid_scale", ModItems.MERMAID_SCALE);
        DROPPABLE_ITEMS.put("naga_scale", ModItems.NAGA_SCALE);
        DROPPABLE_ITEMS.put("leviathan_scale", ModItems.LEVIATHAN_SCALE);
        
        // Composants élémentaires
        DROPPABLE_ITEMS.put("gaia_fragment", ModItems.GAIA_FRAGMENT);
        DROPPABLE_ITEMS.put("ancient_oak_seed", ModItems.ANCIENT_OAK_SEED);
        DROPPABLE_ITEMS.put("ancient_mushroom_spore", ModItems.ANCIENT_MUSHROOM_SPORE);
    }
    
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only Mob instances get drops; players and other living entities leave here.
        if (!(event.getEntity() instanceof Mob)) return;
        
        Mob mob = (Mob) event.getEntity();
        Level level = mob.m_9236_();
        
        // When m_5776_ is true the method stops before any roll, so drops come only from the side
        // where it is false.
        if (level.m_5776_()) return;

        double playerBonus = getKillerDropRateBonus(event.getSource());

        // Without the leveling mod the level is 1 and the cap is "MYTHIQUE". "DIVIN" items are
        // then blocked while every lower rank passes.
        int mobLevel = ModList.get().isLoaded("aylelrpgleveling") ? CalnotiaRPGAPI.getMobLevel(mob) : 1;
        String maxRarityName = ModList.get().isLoaded("aylelrpgleveling")
            ? CalnotiaRPGAPI.getMaxRarityNameForMobLevel(mobLevel)
            : "MYTHIQUE";

        for (Map.Entry<String, RegistryObject<Item>> entry : DROPPABLE_ITEMS.entrySet()) {
            String itemName = entry.getKey();
            double dropRate = JsonConfigManager.getMobDropRate(itemName);

            // A zero or negative rate turns the item off completely, because the bonus only
            // multiplies it and cannot lift it above zero.
            if (dropRate <= 0.0) continue;

            // The bonus scales the rate: a rate of 0.05 with a bonus of 0.2 gives 0.05 × 1.2 =
            // 0.06.
            double effectiveRate = dropRate * (1.0 + playerBonus);

            // The chance is rolled before the rarity check, so an item above the cap still uses
            // its roll and is skipped, not replaced by another item.
            if (mob.m_217043_().m_188500_() <= effectiveRate) {
                RegistryObject<Item> registryObject = entry.getValue();
                if (registryObject != null && registryObject.isPresent()) {
                    Item item = registryObject.get();

                    // Vérifier la rareté de l'item contre le level cap
                    if (item instanceof TooltipStyle.RarityStyledItem rarityItem) {
                        String itemRarity = rarityItem.getRarity().name();
                        // Items that are not RarityStyledItem have no rarity and are never capped.
                        if (!isRarityAllowed(itemRarity, maxRarityName)) continue;
                    }

                    ItemStack dropped = new ItemStack(item, 1);
                    // The sell value is set on the stack before m_19983_ receives it, so the
                    // dropped item carries that value.
                    rollSellValueIfAvailable(dropped, item);
                    mob.m_19983_(dropped);
                }
            }
        }
    }
    
    /**
     * Returns 0 unless the leveling mod is loaded and m_7639_ of the damage source is a Player.
     * Kills by other mobs or by the environment get no bonus.
     */
    private static double getKillerDropRateBonus(DamageSource source) {
        if (!ModList.get().isLoaded("aylelrpgleveling")) return 0.0;

        if (source.m_7639_() instanceof Player player) {
            return CalnotiaRPGAPI.getPlayerDropRateBonus(player);
        }
        return 0.0;
    }
    
    private static void rollSellValueIfAvailable(ItemStack stack, Item item) {
        if (!ModList.get().isLoaded("aylelrpgleveling")) return;
        // A true result from the any-rarity roll ends the method; the rarity-based roll is only a
        // fallback for RarityStyledItem.
        if (CalnotiaRPGAPI.rollSellValueFromAnyRarity(stack)) return;
        if (item instanceof TooltipStyle.RarityStyledItem rarityItem) {
            CalnotiaRPGAPI.rollSellValue(stack, rarityItem.getRarity().name());
        }
    }

    private static boolean isRarityAllowed(String itemRarity, String maxRarity) {
        int itemIdx = RARITY_ORDER.indexOf(itemRarity);
        int maxIdx = RARITY_ORDER.indexOf(maxRarity);
        // An unknown name on either side allows the drop, because indexOf returns -1 for names not
        // in the list. For example, "RARE" is 3 and "MYTHIQUE" is 5, so it is allowed, while
        // "DIVIN" at 6 is refused.
        if (itemIdx < 0 || maxIdx < 0) return true;
        return itemIdx <= maxIdx;
    }
}

/*
 * Declares this mod's single creative-inventory tab through a deferred register under the
 * "aylelrpgdrops" namespace and fills it with the mod's items. Nothing exists until register
 * attaches the deferred register to an event bus. The contents lambda resolves every ModItems
 * entry with get() only when it is called, not when the tab is declared. So all those items must
 * already be registered by the time the tab is filled.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.items.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class OngletsCreatifs {
    /**
     * Every entry added to this deferred register is created only after register hands it an event
     * bus; until then CALNOTIA_RPG_DROPS holds no tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "aylelrpgdrops");

    /**
     * Registered under the path "calnotia_rpg_drops", so the tab's full id is
     * aylelrpgdrops:calnotia_rpg_drops. The builder chain supplies the title text, an icon supplier
     * that builds a new one-item LIFE_SOUL stack on each call, and the contents lambda below, then
     * builds the tab.
     */
    public static final RegistryObject<CreativeModeTab> CALNOTIA_RPG_DROPS = CREATIVE_MODE_TABS.register("calnotia_rpg_drops", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237113_("Calnotia RPG Drops"))
            .m_257737_(() -> new ItemStack(ModItems.LIFE_SOUL.get()))
            .m_257501_((parameters, output) -> {
                // The order of these calls sets the order in which items are added to the tab's
                // output. An item left out here does not appear in this tab, and each get() needs
                // its entry to be registered already.
                output.m_246326_(ModItems.LIFE_SOUL.get());
                output.m_246326_(ModItems.ANGEL_FEATHER.get());
                output.m_246326_(ModItems.SERAPHIN_FEATHER.get());
                output.m_246326_(ModItems.MICHAEL_FEATHER.get());
                output.m_246326_(ModItems.MERMAID_SCALE.get());
                output.m_246326_(ModItems.NAGA_SCALE.get());
                output.m_246326_(ModItems.LEVIATHAN_SCALE.get());
                output.m_246326_(ModItems.ETERNAL_RATION.get());
                output.m_246326_(ModItems.MARK_GRIMOIRE.get());
                output.m_246326_(ModItems.RECALL_GRIMOIRE.get());
                // The collector pet items form one unbroken run from here to
                // CHRISTMAS_TREE_COLLECTOR_PET, so the pets sit next to each other in the output.
                output.m_246326_(ModItems.POULY_COLLECTOR_PET.get());
                output.m_246326_(ModItems.PANDA_COLLECTOR_PET.get());
                output.m_246326_(ModItems.BAT_COLLECTOR_PET.get());
                output.m_246326_(ModItems.MOOSHROOM_COLLECTOR_PET.get());
                output.m_246326_(ModItems.OCELOT_COLLECTOR_PET.get());
                output.m_246326_(ModItems.TURTLE_COLLECTOR_PET.get());
                output.m_246326_(ModItems.ALLAY_COLLECTOR_PET.get());
                output.m_246326_(ModItems.SHEEP_COLLECTOR_PET.get());
                output.m_246326_(ModItems.PARROT_COLLECTOR_PET.get());
                output.m_246326_(ModItems.FOX_COLLECTOR_PET.get());
                output.m_246326_(ModItems.PIG_COLLECTOR_PET.get());
                output.m_246326_(ModItems.HORSE_COLLECTOR_PET.get());
                output.m_246326_(ModItems.AXOLOTL_COLLECTOR_PET.get());
                output.m_246326_(ModItems.ZOMBIE_COLLECTOR_PET.get());
                output.m_246326_(ModItems.PHOENIX_COLLECTOR_PET.get());
                output.m_246326_(ModItems.LIVING_GIFT_COLLECTOR_PET.get());
                output.m_246326_(ModItems.PENGUIN_COLLECTOR_PET.get());
                output.m_246326_(ModItems.CHRISTMAS_TREE_COLLECTOR_PET.get());
                // The rename item comes straight after the pets and is not part of the pet run.
                output.m_246326_(ModItems.PET_RENAME_ITEM.get());
                output.m_246326_(ModItems.ADVENTURER_BAG.get());
                output.m_246326_(ModItems.SMALL_MAGIC_BAG.get());
                output.m_246326_(ModItems.MEDIUM_MAGIC_BAG.get());
                output.m_246326_(ModItems.LARGE_MAGIC_BAG.get());
                // Boots are mixed with NIGHT_EYE in this run, so the run is not purely boots.
                output.m_246326_(ModItems.TIDE_BOOTS.get());
                output.m_246326_(ModItems.EMBER_BOOTS.get());
                output.m_246326_(ModItems.ROCK_BOOTS.get());
                output.m_246326_(ModItems.SPEED_BOOTS.get());
                output.m_246326_(ModItems.NIGHT_EYE.get());
                output.m_246326_(ModItems.SNOW_BOOTS.get());
                output.m_246326_(ModItems.YSMERIA_BOOTS.get());
                output.m_246326_(ModItems.PYRELLE_BOOTS.get());
                output.m_246326_(ModItems.ORVALD_BOOTS.get());
                output.m_246326_(ModItems.HJALMAR_BOOTS.get());
                output.m_246326_(ModItems.FAELAN_BOOTS.get());
                output.m_246326_(ModItems.COMPANION_MEDALLION.get());
                output.m_246326_(ModItems.SOUL_LANTERN.get());
                output.m_246326_(ModItems.WISDOM_ELIXIR.get());
                output.m_246326_(ModItems.GLEANER_CANDY.get());
                output.m_246326_(ModItems.BRANN_HAMMER.get());
                output.m_246326_(ModItems.GAIA_FRAGMENT.get());
                output.m_246326_(ModItems.ANCIENT_OAK_SEED.get());
                output.m_246326_(ModItems.ANCIENT_MUSHROOM_SPORE.get());
                output.m_246326_(ModItems.INFINITE_WATER_STONE.get());
                output.m_246326_(ModItems.INFINITE_LAVA_STONE.get());
                // The three lock keys are added from the lowest rarity name to the highest.
                output.m_246326_(ModItems.COMMON_RARE_LOCK_KEY.get());
                output.m_246326_(ModItems.RARE_LOCK_KEY.get());
                output.m_246326_(ModItems.LEGENDARY_LOCK_KEY.get());
                output.m_246326_(ModItems.COLLECTOR_MASTER.get());
                output.m_246326_(ModItems.ARTEFACT_MASTER.get());
            })
            .m_257652_());

    public static void register(IEventBus eventBus) {
        // This must run before registration happens on the given bus. If it is skipped, the tab is
        // never created and CALNOTIA_RPG_DROPS.get() has nothing to return.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}

/*
 * Declares every item of the mod in one Forge DeferredRegister under the "aylelrpgdrops"
 * namespace. Each public constant is a RegistryObject whose lambda builds the item only when the
 * registry runs it, so get() on a constant works only after registration has happened. Most
 * entries pair an item class with an argument to m_41487_. The artefact entries instead share
 * DropsArtefactItem or DropsRightClickXpBoostItem and differ only in rarity, id string, a number
 * and the EffectArtefactBoots key their tooltip lines come from. Nothing here is registered until
 * ITEMS itself is registered on the mod event bus.
 */
package com.calnotia.aylelrpgdrops.items;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registre central de tous les items du mod.
 */
public class ModItems {

    /**
     * Every name passed to ITEMS.register becomes the path of the item id under this namespace,
     * e.g. "life_soul" yields aylelrpgdrops:life_soul. Saved worlds refer to items by these ids,
     * so renaming an entry changes what existing saves point to, and registering the same name
     * twice is rejected by DeferredRegister.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "aylelrpgdrops");

    // =========================================================================
    // Perles
    // =========================================================================

    public static final RegistryObject<Item> LIFE_SOUL = ITEMS.register("life_soul",
            () -> new LifeSoulItem(new Item.Properties().m_41487_(64)));

    /**
     * The feathers form a three-step series. ANGEL_FEATHER and SERAPHIN_FEATHER pass 64 to
     * m_41487_ while MICHAEL_FEATHER passes 1, and the scales below repeat the same 64, 64, 1
     * pattern.
     */
    public static final RegistryObject<Item> ANGEL_FEATHER =
            ITEMS.register("angel_feather",
                    () -> new AngelFeatherItem(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> SERAPHIN_FEATHER =
            ITEMS.register("seraphin_feather",
                    () -> new SeraphinFeatherItem(new Item.Properties().m_41487_(64)));

    /**
     * This is the only feather given 1 instead of 64, matching LEVIATHAN_SCALE at the end of the
     * scale series.
     */
    public static final RegistryObject<Item> MICHAEL_FEATHER =
            ITEMS.register("michael_feather",
                    () -> new MichaelFeatherItem(new Item.Properties().m_41487_(1)));

    /**
     * The lambda runs once, when the registry fills. Other code reaches the item through
     * MERMAID_SCALE.get() rather than constructing MermaidScaleItem, since a second instance would
     * not be the registered one.
     */
    public static final RegistryObject<Item> MERMAID_SCALE = ITEMS.register("mermaid_scale",
            () -> new MermaidScaleItem(new Item.Properties().m_41487_(64)));

    /**
     * NagaScaleItem hard-codes "naga_scale" in its translation keys and in its
     * EffectArtefactSlots.displayDuration lookup, so this registry name and those strings are kept
     * identical.
     */
    public static final RegistryObject<Item> NAGA_SCALE = ITEMS.register("naga_scale",
            () -> new NagaScaleItem(new Item.Properties().m_41487_(64)));

    /**
     * This entry closes the scale series and, like MICHAEL_FEATHER, is the one given 1 where the
     * two before it get 64.
     */
    public static final RegistryObject<Item> LEVIATHAN_SCALE =
            ITEMS.register("leviathan_scale",
                    () -> new LeviathanScaleItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> GAIA_FRAGMENT = ITEMS.register("gaia_fragment",
            () -> new GaiaFragmentItem(new Item.Properties().m_41487_(64)));

    // =========================================================================
    // Items divers
    // =========================================================================

    public static final RegistryObject<Item> ETERNAL_RATION = ITEMS.register("eternal_ration",
            () -> new EternalRationItem(new Item.Properties().m_41487_(1)));

    /** Pierre d'eau infinie */
    public static final RegistryObject<Item> INFINITE_WATER_STONE =
            ITEMS.register("infinite_water_stone", () ->
                    new InfiniteFluidStoneItem(new Item.Properties().m_41487_(1),
                            "infinite_water_stone", Fluids.f_76193_));

    /** Pierre de lave infinie */
    public static final RegistryObject<Item> INFINITE_LAVA_STONE =
            ITEMS.register("infinite_lava_stone", () ->
                    new InfiniteFluidStoneItem(new Item.Properties().m_41487_(1),
                            "infinite_lava_stone", Fluids.f_76195_));

    // =========================================================================
    // Grimoires
    // =========================================================================

    public static final RegistryObject<Item> MARK_GRIMOIRE = ITEMS.register("mark_grimoire",
            () -> new MarkGrimoireItem(new Item.Properties().m_41487_(1)));

    /**
     * It is registered next to MARK_GRIMOIRE with the same argument 1. Nothing in this registry
     * links the two items; each is built from its own class.
     */
    public static final RegistryObject<Item> RECALL_GRIMOIRE = ITEMS.register("recall_grimoire",
            () -> new RecallGrimoireItem(new Item.Properties().m_41487_(1)));

    // =========================================================================
    // Collectors
    // =========================================================================

    public static final RegistryObject<Item> POULY_COLLECTOR_PET =
            ITEMS.register("pouly_collector_pet",
                    () -> new PoulyCollectorPetItem(new Item.Properties().m_41487_(1)));

    /**
     * Each pet class fixes its own constructor data for AbstractCollectorPetItem, including an id
     * string equal to this registry name, e.g. "panda_collector_pet", so a rename has to be made
     * in both places.
     */
    public static final RegistryObject<Item> PANDA_COLLECTOR_PET =
            ITEMS.register("panda_collector_pet",
                    () -> new PandaCollectorPetItem(new Item.Properties().m_41487_(1)));

    /**
     * For PoulyCollectorPetItem, PandaCollectorPetItem, MooshroomCollectorPetItem,
     * OcelotCollectorPetItem, ParrotCollectorPetItem, PigCollectorPetItem, PhoenixCollectorPetItem
     * and PenguinCollectorPetItem, the second constructor argument equals the entry's position in
     * this block: Pouly 1, Panda 2, Mooshroom 4, Ocelot 5, Parrot 9, Pig 11, Phoenix 15, Penguin
     * 17. This entry is third.
     */
    public static final RegistryObject<Item> BAT_COLLECTOR_PET =
            ITEMS.register("bat_collector_pet",
                    () -> new BatCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MOOSHROOM_COLLECTOR_PET =
            ITEMS.register("mooshroom_collector_pet",
                    () -> new MooshroomCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> OCELOT_COLLECTOR_PET =
            ITEMS.register("ocelot_collector_pet",
                    () -> new OcelotCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ALLAY_COLLECTOR_PET =
            ITEMS.register("allay_collector_pet",
                    () -> new AllayCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> TURTLE_COLLECTOR_PET =
            ITEMS.register("turtle_collector_pet",
                    () -> new TurtleCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> SHEEP_COLLECTOR_PET =
            ITEMS.register("sheep_collector_pet",
                    () -> new SheepCollectorPetItem(new Item.Properties().m_41487_(1)));

    /**
     * Its class passes MovementKind.FLYING and "flying_parrot", where the ground pets around it
     * pass GROUND and a "ground_" string.
     */
    public static final RegistryObject<Item> PARROT_COLLECTOR_PET =
            ITEMS.register("parrot_collector_pet",
                    () -> new ParrotCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> FOX_COLLECTOR_PET =
            ITEMS.register("fox_collector_pet",
                    () -> new FoxCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> PIG_COLLECTOR_PET =
            ITEMS.register("pig_collector_pet",
                    () -> new PigCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> HORSE_COLLECTOR_PET =
            ITEMS.register("horse_collector_pet",
                    () -> new HorseCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> AXOLOTL_COLLECTOR_PET =
            ITEMS.register("axolotl_collector_pet",
                    () -> new AxolotlCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ZOMBIE_COLLECTOR_PET =
            ITEMS.register("zombie_collector_pet",
                    () -> new ZombieCollectorPetItem(new Item.Properties().m_41487_(1)));

    /**
     * The phoenix class uses MovementKind.HYBRID and DIVIN rarity, and it overrides both line
     * counts to return 5.
     */
    public static final RegistryObject<Item> PHOENIX_COLLECTOR_PET =
            ITEMS.register("phoenix_collector_pet",
                    () -> new PhoenixCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> LIVING_GIFT_COLLECTOR_PET =
            ITEMS.register("living_gift_collector_pet",
                    () -> new LivingGiftCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> PENGUIN_COLLECTOR_PET =
            ITEMS.register("penguin_collector_pet",
                    () -> new PenguinCollectorPetItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> CHRISTMAS_TREE_COLLECTOR_PET =
            ITEMS.register("christmas_tree_collector_pet",
                    () -> new ChristmasTreeCollectorPetItem(new Item.Properties().m_41487_(1)));

    /**
     * Unlike the pets, whose entries all pass 1, the rename item passes 64 to m_41487_.
     */
    public static final RegistryObject<Item> PET_RENAME_ITEM =
            ITEMS.register("pet_rename_item",
                    () -> new PetRenameItem(new Item.Properties().m_41487_(64)));

    /**
     * The three bags are separate classes rather than one class with a size parameter, and each is
     * given 1.
     */
    public static final RegistryObject<Item> SMALL_MAGIC_BAG =
            ITEMS.register("small_magic_bag",
                    () -> new SmallMagicBagItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MEDIUM_MAGIC_BAG =
            ITEMS.register("medium_magic_bag",
                    () -> new MediumMagicBagItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> LARGE_MAGIC_BAG =
            ITEMS.register("large_magic_bag",
                    () -> new LargeMagicBagItem(new Item.Properties().m_41487_(1)));

    // =========================================================================
    // Bottes / artefacts uniques
    // =========================================================================

    public static final RegistryObject<Item> ADVENTURER_BAG = ITEMS.register("adventurer_bag",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "adventurer_bag", 5,
                    () -> EffectArtefactBoots.tooltipEffectLines("adventurer_bag")));

    /**
     * DropsArtefactItem takes the rarity, an id string, a number and a supplier of tooltip lines.
     * The lambda defers EffectArtefactBoots.tooltipEffectLines until the item invokes it, so that
     * class is not queried while items register. The same "tide_boots" string appears as registry
     * name, artefact id and lookup key, and the three are kept equal.
     */
    public static final RegistryObject<Item> TIDE_BOOTS = ITEMS.register("tide_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "tide_boots", 3,
                    () -> EffectArtefactBoots.tooltipEffectLines("tide_boots")));

    public static final RegistryObject<Item> EMBER_BOOTS = ITEMS.register("ember_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "ember_boots", 3,
                    () -> EffectArtefactBoots.tooltipEffectLines("ember_boots")));

    public static final RegistryObject<Item> ROCK_BOOTS = ITEMS.register("rock_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "rock_boots", 3,
                    () -> EffectArtefactBoots.tooltipEffectLines("rock_boots")));

    public static final RegistryObject<Item> SPEED_BOOTS = ITEMS.register("speed_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "speed_boots", 3,
                    () -> EffectArtefactBoots.tooltipEffectLines("speed_boots")));

    /**
     * The number is set per item, not derived from the rarity. NIGHT_EYE is COMMUN_RARE with 5 and
     * COMPANION_MEDALLION is COMMUN_RARE with 4, while ADVENTURER_BAG is COMMUN with 5 where the
     * COMMUN boots use 3.
     */
    public static final RegistryObject<Item> NIGHT_EYE = ITEMS.register("night_eye",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN_RARE, "night_eye", 5,
                    () -> EffectArtefactBoots.tooltipEffectLines("night_eye")));

    public static final RegistryObject<Item> SNOW_BOOTS = ITEMS.register("snow_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN, "snow_boots", 3,
                    () -> EffectArtefactBoots.tooltipEffectLines("snow_boots")));

    /**
     * This is the first of five RARE boots that all pass 4. Only the rarity, the number and the
     * three id strings differ from the COMMUN boots above.
     */
    public static final RegistryObject<Item> YSMERIA_BOOTS = ITEMS.register("ysmeria_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "ysmeria_boots", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("ysmeria_boots")));

    public static final RegistryObject<Item> PYRELLE_BOOTS = ITEMS.register("pyrelle_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "pyrelle_boots", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("pyrelle_boots")));

    public static final RegistryObject<Item> ORVALD_BOOTS = ITEMS.register("orvald_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "orvald_boots", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("orvald_boots")));

    public static final RegistryObject<Item> HJALMAR_BOOTS = ITEMS.register("hjalmar_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "hjalmar_boots", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("hjalmar_boots")));

    public static final RegistryObject<Item> FAELAN_BOOTS = ITEMS.register("faelan_boots",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "faelan_boots", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("faelan_boots")));

    /**
     * This is not boots, but it is built like them and still reads its tooltip lines from
     * EffectArtefactBoots, which serves every DropsArtefactItem in this class.
     */
    public static final RegistryObject<Item> COMPANION_MEDALLION = ITEMS.register(
            "companion_medallion",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN_RARE, "companion_medallion", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("companion_medallion")));

    public static final RegistryObject<Item> SOUL_LANTERN = ITEMS.register("soul_lantern",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "soul_lantern", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("soul_lantern")));

    /**
     * DropsRightClickXpBoostItem takes the same first four arguments as DropsArtefactItem plus a
     * method reference, here EffectProgressArtefacts::drinkElixir, so what the item does lives in
     * EffectProgressArtefacts. It passes 16 to m_41487_ instead of the artefacts' 1.
     */
    public static final RegistryObject<Item> WISDOM_ELIXIR = ITEMS.register("wisdom_elixir",
            () -> new DropsRightClickXpBoostItem(new Item.Properties().m_41487_(16),
                    TooltipStyle.Rarity.RARE, "wisdom_elixir", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("wisdom_elixir"),
                    EffectProgressArtefacts::drinkElixir));

    /**
     * This has the same shape as WISDOM_ELIXIR. Only the id string, the lookup key and the method
     * reference, EffectProgressArtefacts::eatGleanerCandy, change.
     */
    public static final RegistryObject<Item> GLEANER_CANDY = ITEMS.register("gleaner_candy",
            () -> new DropsRightClickXpBoostItem(new Item.Properties().m_41487_(16),
                    TooltipStyle.Rarity.RARE, "gleaner_candy", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("gleaner_candy"),
                    EffectProgressArtefacts::eatGleanerCandy));

    /**
     * BRANN_HAMMER is a plain DropsArtefactItem with no method reference, so no right-click action
     * is handed to it here.
     */
    public static final RegistryObject<Item> BRANN_HAMMER = ITEMS.register("brann_hammer",
            () -> new DropsArtefactItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "brann_hammer", 4,
                    () -> EffectArtefactBoots.tooltipEffectLines("brann_hammer")));

    /**
     * The seed and the spore each have their own class and take 16, the same value as the two
     * right-click consumables above.
     */
    public static final RegistryObject<Item> ANCIENT_OAK_SEED = ITEMS.register("ancient_oak_seed",
            () -> new AncientOakSeedItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> ANCIENT_MUSHROOM_SPORE =
            ITEMS.register("ancient_mushroom_spore",
                    () -> new AncientMushroomSporeItem(new Item.Properties().m_41487_(16)));

    /**
     * LockKeyItem takes rarity, id and a number but no tooltip supplier. Across the three keys the
     * number rises with rarity: COMMUN_RARE 3, RARE 5, LEGENDAIRE 7.
     */
    public static final RegistryObject<Item> COMMON_RARE_LOCK_KEY = ITEMS.register("common_rare_lock_key",
            () -> new LockKeyItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.COMMUN_RARE, "common_rare_lock_key", 3));

    public static final RegistryObject<Item> RARE_LOCK_KEY = ITEMS.register("rare_lock_key",
            () -> new LockKeyItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.RARE, "rare_lock_key", 5));

    public static final RegistryObject<Item> LEGENDARY_LOCK_KEY = ITEMS.register("legendary_lock_key",
            () -> new LockKeyItem(new Item.Properties().m_41487_(1),
                    TooltipStyle.Rarity.LEGENDAIRE, "legendary_lock_key", 7));

    /**
     * COLLECTOR_MASTER and ARTEFACT_MASTER are each built from their own class with 1. Their ids
     * come from their names alone, so moving them within ITEMS would not change them.
     */
    public static final RegistryObject<Item> COLLECTOR_MASTER = ITEMS.register("collector_master",
            () -> new CollectorMasterItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ARTEFACT_MASTER = ITEMS.register("artefact_master",
            () -> new ArtefactMasterItem(new Item.Properties().m_41487_(1)));
}

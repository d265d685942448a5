/*
 * Declares each entity type of the mod under the "aylelrpgdrops" namespace through one
 * DeferredRegister, and supplies attribute maps for the living ones. Eighteen collector pets and
 * two master entities go through registerCollectorPet, which gives them one shared builder setup
 * and only varies id and size. The projectile is built separately in the MISC category. register
 * must be given the event bus before any RegistryObject here can be resolved, and it also hooks up
 * registerAttributes for the attribute creation event.
 */
package com.calnotia.aylelrpgdrops.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

    /**
     * The static fields below run during class initialisation, so all 21 entries are queued here
     * before register can attach this register to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "aylelrpgdrops");

    /**
     * Shared builder for the living types. The supplier lambda defers building until the registry
     * fires, and every caller gets MobCategory.CREATURE, m_20702_(8) and m_20717_(2), differing
     * only in id and size. The id is used both as the registry name and for m_20712_, so the two
     * always match. For example, "panda_collector_pet" yields a 0.65 by 0.95 type with that name
     * in both places.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> registerCollectorPet(
            String id,
            EntityType.EntityFactory<T> factory,
            float width,
            float height) {
        return ENTITIES.register(id, () ->
                EntityType.Builder.m_20704_(factory, MobCategory.CREATURE)
                        .m_20699_(width, height)
                        .m_20702_(8)
                        .m_20717_(2)
                        .m_20712_(id));
    }

    /**
     * The third argument is the width and the fourth the height, as registerCollectorPet names
     * them. Turtle (0.7, 0.5) and axolotl (0.75, 0.42) are the only pets given a width larger than
     * their height.
     */
    public static final RegistryObject<EntityType<PoulyCollectorEntity>> POULY_COLLECTOR_PET = registerCollectorPet("pouly_collector_pet", PoulyCollectorEntity::new, 0.4f, 0.7f);
    public static final RegistryObject<EntityType<PandaCollectorEntity>> PANDA_COLLECTOR_PET = registerCollectorPet("panda_collector_pet", PandaCollectorEntity::new, 0.65f, 0.95f);
    public static final RegistryObject<EntityType<MooshroomCollectorEntity>> MOOSHROOM_COLLECTOR_PET = registerCollectorPet("mooshroom_collector_pet", MooshroomCollectorEntity::new, 0.45f, 0.7f);
    public static final RegistryObject<EntityType<BatCollectorEntity>> BAT_COLLECTOR_PET = registerCollectorPet("bat_collector_pet", BatCollectorEntity::new, 0.5f, 0.9f);
    public static final RegistryObject<EntityType<OcelotCollectorEntity>> OCELOT_COLLECTOR_PET = registerCollectorPet("ocelot_collector_pet", OcelotCollectorEntity::new, 0.5f, 0.7f);
    public static final RegistryObject<EntityType<AllayCollectorEntity>> ALLAY_COLLECTOR_PET = registerCollectorPet("allay_collector_pet", AllayCollectorEntity::new, 0.35f, 0.6f);
    public static final RegistryObject<EntityType<TurtleCollectorEntity>> TURTLE_COLLECTOR_PET = registerCollectorPet("turtle_collector_pet", TurtleCollectorEntity::new, 0.7f, 0.5f);
    public static final RegistryObject<EntityType<SheepCollectorEntity>> SHEEP_COLLECTOR_PET = registerCollectorPet("sheep_collector_pet", SheepCollectorEntity::new, 0.45f, 0.65f);
    public static final RegistryObject<EntityType<ParrotCollectorEntity>> PARROT_COLLECTOR_PET = registerCollectorPet("parrot_collector_pet", ParrotCollectorEntity::new, 0.5f, 0.9f);
    public static final RegistryObject<EntityType<FoxCollectorEntity>> FOX_COLLECTOR_PET = registerCollectorPet("fox_collector_pet", FoxCollectorEntity::new, 0.6f, 0.7f);
    public static final RegistryObject<EntityType<PigCollectorEntity>> PIG_COLLECTOR_PET = registerCollectorPet("pig_collector_pet", PigCollectorEntity::new, 0.45f, 0.65f);
    public static final RegistryObject<EntityType<HorseCollectorEntity>> HORSE_COLLECTOR_PET = registerCollectorPet("horse_collector_pet", HorseCollectorEntity::new, 0.6982422F, 0.8f);
    public static final RegistryObject<EntityType<AxolotlCollectorEntity>> AXOLOTL_COLLECTOR_PET = registerCollectorPet("axolotl_collector_pet", AxolotlCollectorEntity::new, 0.75f, 0.42f);
    public static final RegistryObject<EntityType<ZombieCollectorEntity>> ZOMBIE_COLLECTOR_PET = registerCollectorPet("zombie_collector_pet", ZombieCollectorEntity::new, 0.3f, 0.975f);
    public static final RegistryObject<EntityType<PhoenixCollectorEntity>> PHOENIX_COLLECTOR_PET = registerCollectorPet("phoenix_collector_pet", PhoenixCollectorEntity::new, 0.5f, 0.9f);
    public static final RegistryObject<EntityType<LivingGiftCollectorEntity>> LIVING_GIFT_COLLECTOR_PET = registerCollectorPet("living_gift_collector_pet", LivingGiftCollectorEntity::new, 0.5f, 0.6f);
    public static final RegistryObject<EntityType<PenguinCollectorEntity>> PENGUIN_COLLECTOR_PET = registerCollectorPet("penguin_collector_pet", PenguinCollectorEntity::new, 0.45f, 0.7f);
    public static final RegistryObject<EntityType<ChristmasTreeCollectorEntity>> CHRISTMAS_TREE_COLLECTOR_PET = registerCollectorPet("christmas_tree_collector_pet", ChristmasTreeCollectorEntity::new, 0.6f, 1.0f);

    /**
     * Both masters reuse the pet helper, so they share the CREATURE category and the 8 and 2
     * builder values; each is 0.6 wide and 1.95 high.
     */
    public static final RegistryObject<EntityType<CollectorMasterEntity>> COLLECTOR_MASTER = registerCollectorPet("collector_master", CollectorMasterEntity::new, 0.6f, 1.95f);
    public static final RegistryObject<EntityType<ArtefactMasterEntity>> ARTEFACT_MASTER = registerCollectorPet("artefact_master", ArtefactMasterEntity::new, 0.6f, 1.95f);

    /**
     * Built directly rather than through registerCollectorPet: MISC category, a 0.25 by 0.25 size,
     * m_20702_(4) and m_20717_(10), with the name repeated as a literal. Its factory is the
     * (EntityType, Level) constructor, and registerAttributes gives it no entry.
     */
    public static final RegistryObject<EntityType<GaiaFragmentProjectileEntity>> GAIA_FRAGMENT_PROJECTILE =
            ENTITIES.register("gaia_fragment_projectile", () -> EntityType.Builder.<GaiaFragmentProjectileEntity>m_20704_(GaiaFragmentProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("gaia_fragment_projectile"));

    /**
     * Call this with the mod event bus during startup. It attaches the deferred register and the
     * attribute listener to that same bus, and the RegistryObject fields stay unresolved until the
     * register has been attached.
     */
    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
        eventBus.addListener(ModEntities::registerAttributes);
    }

    /**
     * Pairs each of the 20 types made by registerCollectorPet with an attribute map. The first 14
     * reuse the static attribute builder of a matching vanilla class, and the last 6 call each
     * entity's own createAttributes. A type added through registerCollectorPet needs its own put
     * here. The .get() calls rely on this event firing after the entity types are registered.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(POULY_COLLECTOR_PET.get(), Chicken.m_28263_().m_22265_());
        event.put(PANDA_COLLECTOR_PET.get(), Panda.m_29157_().m_22265_());
        event.put(MOOSHROOM_COLLECTOR_PET.get(), MushroomCow.m_28307_().m_22265_());
        event.put(BAT_COLLECTOR_PET.get(), Bat.m_27455_().m_22265_());
        event.put(OCELOT_COLLECTOR_PET.get(), Ocelot.m_29036_().m_22265_());
        event.put(ALLAY_COLLECTOR_PET.get(), Allay.m_218388_().m_22265_());
        event.put(TURTLE_COLLECTOR_PET.get(), Turtle.m_30207_().m_22265_());
        event.put(SHEEP_COLLECTOR_PET.get(), Sheep.m_29873_().m_22265_());
        event.put(PARROT_COLLECTOR_PET.get(), Parrot.m_29438_().m_22265_());
        event.put(FOX_COLLECTOR_PET.get(), Fox.m_28553_().m_22265_());
        event.put(PIG_COLLECTOR_PET.get(), Pig.m_29503_().m_22265_());
        // The horse pet takes its builder from AbstractHorse rather than from a concrete horse
        // class.
        event.put(HORSE_COLLECTOR_PET.get(), AbstractHorse.m_30627_().m_22265_());
        event.put(AXOLOTL_COLLECTOR_PET.get(), Axolotl.m_149176_().m_22265_());
        event.put(ZOMBIE_COLLECTOR_PET.get(), Zombie.m_34328_().m_22265_());
        // From here down, the builders come from the mod's own entity classes, so changing a pet's
        // attributes means editing its createAttributes, not this list.
        event.put(PHOENIX_COLLECTOR_PET.get(), PhoenixCollectorEntity.createAttributes().m_22265_());
        event.put(LIVING_GIFT_COLLECTOR_PET.get(), LivingGiftCollectorEntity.createAttributes().m_22265_());
        event.put(PENGUIN_COLLECTOR_PET.get(), PenguinCollectorEntity.createAttributes().m_22265_());
        event.put(CHRISTMAS_TREE_COLLECTOR_PET.get(), ChristmasTreeCollectorEntity.createAttributes().m_22265_());
        event.put(COLLECTOR_MASTER.get(), CollectorMasterEntity.createAttributes().m_22265_());
        event.put(ARTEFACT_MASTER.get(), ArtefactMasterEntity.createAttributes().m_22265_());
    }
}

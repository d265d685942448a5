/*
 * Registers the mod's four menu types in a deferred register under the "aylelrpgdrops" namespace.
 * Each type is created with IForgeMenuType.create, so the client builds its menu from the extra
 * buffer data sent with the opening.
 */
package com.calnotia.aylelrpgdrops.gui;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu type registry.
 */
public class ModMenuTypes {
    /**
     * MENUS must be registered with the mod event bus before these RegistryObjects can be
     * resolved.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            ForgeRegistries.MENU_TYPES, "aylelrpgdrops");

    /**
     * MagicBagMenu::new resolves to the public buffer-reading client constructor.
     */
    public static final RegistryObject<MenuType<MagicBagMenu>> MAGIC_BAG_MENU = MENUS.register(
            "magic_bag_menu",
            () -> IForgeMenuType.create(MagicBagMenu::new)
    );

    public static final RegistryObject<MenuType<CollectorPetMenu>> COLLECTOR_PET_MENU = MENUS.register(
            "collector_pet_menu",
            () -> IForgeMenuType.create(CollectorPetMenu::new)
    );

    public static final RegistryObject<MenuType<CollectorMasterMenu>> COLLECTOR_MASTER_MENU = MENUS.register(
            "collector_master_menu",
            () -> IForgeMenuType.create(CollectorMasterMenu::new)
    );

    public static final RegistryObject<MenuType<ArtefactMasterMenu>> ARTEFACT_MASTER_MENU = MENUS.register(
            "artefact_master_menu",
            () -> IForgeMenuType.create(ArtefactMasterMenu::new)
    );
}

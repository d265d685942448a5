// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(String modId) {
        this.modEventBus = new EventBus("mod:" + modId);
    }

    /** The context of the mod being loaded (the last one loaded afterwards). */
    public static synchronized FMLJavaModLoadingContext get() {
        if (current == null) {
            current = new FMLJavaModLoadingContext("unknown");
        }
        return current;
    }

    /** FML's part: a new context (with its own mod bus) becomes current while the mod is constructed. */
    public static synchronized FMLJavaModLoadingContext begin(String modId) {
        current = new FMLJavaModLoadingContext(modId);
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}

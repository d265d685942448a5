// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;

/** Overlays are named in the namespace of the registering mod, as FML's active namespace gives it. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        register(orderedOverlays.size(), id, overlay);
    }

    private void register(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(activeNamespace(), id);
        if (overlays.putIfAbsent(key, overlay) != null) throw new IllegalStateException("Overlay already registered: " + key);
        orderedOverlays.add(index, key);
    }

    /** The registering mod: the modid of the calling subscriber class (its @Mod.EventBusSubscriber or @Mod). */
    private static String activeNamespace() {
        // Forge takes the namespace from the mod loading context; this stub walks the stack to the
        // first class outside net.minecraftforge, java and jdk, reads modid from its or an
        // enclosing class's subscriber or @Mod annotation, else minecraft.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c.getName().indexOf("net.minecraftforge.") != 0 && c.getName().indexOf("java.") != 0
                        && c.getName().indexOf("jdk.") != 0)
                .findFirst()
                .map(RegisterGuiOverlaysEvent::modId)
                .orElse("minecraft"));
    }

    private static String modId(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getEnclosingClass()) {
            Mod.EventBusSubscriber subscriber = k.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && !subscriber.modid().isEmpty()) return subscriber.modid();
            Mod mod = k.getAnnotation(Mod.class);
            if (mod != null) return mod.value();
        }
        return "minecraft";
    }

    /** The overlays in drawing order. */
    public static Map<ResourceLocation, IGuiOverlay> ordered(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> order) {
        Map<ResourceLocation, IGuiOverlay> result = new LinkedHashMap<>();
        for (ResourceLocation key : order) result.put(key, overlays.get(key));
        return result;
    }
}

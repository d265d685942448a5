// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * The client: one instance, created by {@link #standInStart}. Nothing is drawn; screens, key mappings, the
 * client level and the local player are real objects.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_;
    public final Font f_91062_;
    public final ParticleEngine f_91061_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    private final Window window = new Window(427, 240);
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final Queue<Runnable> received = new ConcurrentLinkedQueue<>();
    private boolean paused;

    private Minecraft() {
        this.f_91066_ = new Options();
        this.f_91062_ = new Font();
        this.f_91061_ = new ParticleEngine();
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }

    /**
     * Starts the client as the launcher needs it: the client objects and (the first time) the client-side registration events
     * posted on the mod buses through {@code modBus} (key mappings, particle providers, GUI overlays,
     * entity renderers and their layers; call it after the registries are filled), then the client
     * overworld with the local player (the profile's UUID) and its game mode. The login then joins it to its
     * server player ({@link #standInJoin}).
     */
    public static Minecraft standInStart(GameProfile profile, Consumer<Event> modBus) {
        Minecraft mc = instance;
        if (mc == null) {
            mc = new Minecraft();
            instance = mc;
            ForgeHooksClient.standInRegisterClient(mc, modBus);
        }
        mc.f_91073_ = new ClientLevel(mc, Level.f_46428_);
        mc.f_91061_.m_107342_(mc.f_91073_);
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, profile);
        mc.f_91072_ = new MultiPlayerGameMode(mc);
        mc.f_91073_.m_7967_(mc.f_91074_);
        return mc;
    }

    /**
     * The login packet, sent before PlayerLoggedInEvent: the local player of the same UUID takes the server player's
     * entity id and (initMenu) the inventory menu's changes reach the client's copy each server tick.
     */
    public static void standInJoin(ServerPlayer serverPlayer) {
        Minecraft mc = instance;
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(serverPlayer.m_20148_())) return;
        mc.f_91074_.m_20234_(serverPlayer.m_19879_());
        serverPlayer.f_36095_.standInLinkClient(mc.f_91074_.f_36095_);
    }

    /** What the server sends to the player of this client is handled on the client thread at its next tick, in order. */
    public static void standInSendToClient(UUID player, Runnable handling) {
        Minecraft mc = instance;
        if (mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player)) mc.received.add(handling);
    }

    /** Leaves the world: posts ClientPlayerNetworkEvent.LoggingOut, closes the screen and drops level and player. */
    public static void standInStop() {
        Minecraft mc = instance;
        if (mc == null) return;
        if (mc.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        }
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91072_ = null;
        mc.received.clear();
    }

    /** One client tick: what the server sent, ClientTickEvent START, screen tick, local player tick events, particles, ClientTickEvent END. */
    public void standInTick() {
        for (Runnable handling; (handling = received.poll()) != null; ) {
            handling.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null && !paused) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, f_91074_));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, f_91074_));
        }
        if (!paused) f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The mouse handler's click: the hovered position is updated, then ScreenEvent.MouseButtonPressed.Pre/Post around mouseClicked. */
    public boolean standInMouseClick(double mouseX, double mouseY, int button) {
        Screen screen = f_91080_;
        if (screen == null) return false;
        screen.m_94757_(mouseX, mouseY);
        if (ForgeHooksClient.onScreenMouseClickedPre(screen, button)) return true;
        boolean handled = screen.m_6375_(mouseX, mouseY, button);
        ForgeHooksClient.onScreenMouseClickedPost(screen, button);
        return handled;
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
        paused = screen != null && screen.m_7043_();
    }

    public void setScreen(Screen screen) {
        m_91152_(screen);
    }

    public boolean m_91104_() {
        return paused;
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}

// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): the launcher, FML's part and no more.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Loads the mods found on the classpath (each root holding a META-INF/mods.toml: its @Mod classes are constructed
 * with their mod bus current, then its @Mod.EventBusSubscriber classes registered), fires the registry and setup
 * events, starts an integrated server with an overworld, a nether, an end and one player (plus the client side),
 * ticks it and stops it.
 */
public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<Object> MODS = new ArrayList<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    private static boolean loaded;
    private static MinecraftServer server;

    private StandInLauncher() {
    }

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        load();
        MinecraftServer running = startServer();
        for (int i = 0; i < ticks; i++) {
            // Server and client tick in lockstep on this one thread, one client tick after each
            // server tick, whereas in the game the integrated server runs on its own thread.
            running.tickServer();
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.standInTick();
            }
        }
        printSummary(running);
        stop();
    }

    /** FML's loading: construct the mods, register their subscribers, fire the registry and setup events. Runs once. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        IEventBus forgeModBus = FMLJavaModLoadingContext.begin(ForgeMod.MOD_ID).getModEventBus();
        MOD_BUSES.add(forgeModBus);
        MODS.add(new ForgeMod(forgeModBus));
        try {
            // Unlike FML, which finds mod files through its own locators, this stub treats every
            // class-loader root holding a META-INF/mods.toml as a mod file, and skips a root whose
            // [[mods]] tables yield no modId.
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                loadModRoot(tomls.nextElement(), loader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        for (ForgeRegistry<?> registry : RegistryManager.ACTIVE.getRegistriesInOrder()) {
            for (IEventBus bus : MOD_BUSES) {
                bus.post(new RegisterEvent(registry.getRegistryKey(), registry));
            }
        }
        postToMods(new EntityAttributeCreationEvent(ForgeHooks.getModifiableAttributes()));
        postToMods(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) {
            postToMods(new FMLClientSetupEvent());
        }
    }

    /**
     * Unlike FML, which hands setup events to the mods on worker threads in parallel, this stub
     * posts to each mod bus in turn on the calling thread, Forge's bus first, and only then runs
     * the enqueued work.
     */
    private static void postToMods(Event event) {
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
        if (event instanceof ParallelDispatchEvent parallel) {
            parallel.runEnqueuedWork();
        }
    }

    private static void loadModRoot(URL modsToml, ClassLoader loader) throws IOException {
        List<String> modIds = List.copyOf(ModList.modIdsOf(modsToml));
        if (modIds.isEmpty()) {
            return;
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String className : annotatedClasses(modsToml)) {
            try {
                Class<?> type = Class.forName(className, false, loader);
                // A class can carry @Mod but be dropped here when its value is not among this
                // root's mods.toml ids, and a class that fails to load is only logged and skipped.
                if (type.isAnnotationPresent(Mod.class) && modIds.contains(type.getAnnotation(Mod.class).value())) {
                    modClasses.add(type);
                }
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                    subscribers.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping {}: {}", className, e.toString());
            }
        }
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            IEventBus modBus = FMLJavaModLoadingContext.begin(modId).getModEventBus();
            MOD_BUSES.add(modBus);
            try {
                MODS.add(modClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + modId, e.getCause() != null ? e.getCause() : e);
            }
            for (Class<?> subscriber : subscribers) {
                Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                boolean ours = sub.modid().isEmpty() ? modClasses.size() == 1 : sub.modid().equals(modId);
                if (!ours || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                    continue;
                }
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
                SUBSCRIBERS.add(subscriber);
            }
        }
    }

    /** Names of the classes under the mods.toml's root whose bytes name @Mod or @Mod.EventBusSubscriber. */
    private static List<String> annotatedClasses(URL modsToml) throws IOException {
        List<String> names = new ArrayList<>();
        // Only jar: URLs and roots that convert to a file-system Path are searched, and any other
        // URL ends in the IOException below.
        if ("jar".equals(modsToml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (isAnnotated(in.readAllBytes())) {
                                names.add(className(entry.getName()));
                            }
                        }
                    }
                }
            }
        } else {
            Path root;
            try {
                String url = modsToml.toString();
                root = Paths.get(URI.create(url.substring(0, url.length() - "META-INF/mods.toml".length())));
            } catch (IllegalArgumentException e) {
                throw new IOException("Unsupported mod location " + modsToml, e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    if (isAnnotated(Files.readAllBytes(file))) {
                        names.add(className(root.relativize(file).toString().replace('\\', '/')));
                    }
                }
            }
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    /**
     * A raw byte search for the annotation's type descriptor only preselects candidates;
     * loadModRoot then loads each one and checks isAnnotationPresent, whereas FML reads
     * annotations from its class scan.
     */
    private static boolean isAnnotated(byte[] classBytes) {
        return indexOf(classBytes, MOD_DESCRIPTOR) >= 0 || indexOf(classBytes, SUBSCRIBER_DESCRIPTOR) >= 0;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Starts the integrated server (overworld, nether, end), starts the client and logs its player in (the client
     * posts its registration events -- key mappings, particle providers, overlays, renderers -- on the mod buses as
     * it first starts).
     */
    public static synchronized MinecraftServer startServer() {
        load();
        if (server != null) {
            return server;
        }
        Path world = FMLPaths.GAMEDIR.get().resolve("world");
        MinecraftServer created = new MinecraftServer(world);
        created.addLevel(level(created, Level.f_46428_, world.resolve("data")));
        created.addLevel(level(created, Level.f_46429_, world.resolve("DIM-1/data")));
        created.addLevel(level(created, Level.f_46430_, world.resolve("DIM1/data")));
        server = created;
        ServerLifecycleHooks.handleServerAboutToStart(created);
        ServerLifecycleHooks.handleServerStarting(created);
        ServerLifecycleHooks.handleServerStarted(created);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        if (FMLEnvironment.dist.isClient()) {
            Minecraft.standInStart(profile, StandInLauncher::postToMods);
        }
        created.m_6846_().login(new ServerPlayer(created, created.m_129783_(), profile));
        return created;
    }

    /** A level whose saved data is kept in the data folder (written on save, read back on the next start). */
    private static ServerLevel level(MinecraftServer server, ResourceKey<Level> dimension, Path data) {
        // Every level is built with the fixed seed 0, whereas a real server takes the seed from
        // the world's settings.
        return new ServerLevel(server, dimension, new DimensionDataStorage(new LinkedHashMap<>(), data.toFile()), 0L);
    }

    /** The client leaves the world, the players are logged out (their data saved) and the levels saved; the server stops. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        if (Minecraft.m_91087_() != null) {
            Minecraft.standInStop();
        }
        MinecraftServer stopping = server;
        ServerLifecycleHooks.handleServerStopping(stopping);
        for (ServerPlayer player : List.copyOf(stopping.m_6846_().m_11314_())) {
            stopping.m_6846_().m_11286_(player);
        }
        stopping.standInSaveLevels();
        ServerLifecycleHooks.handleServerStopped(stopping);
        server = null;
    }

    private static void printSummary(MinecraftServer running) {
        System.out.println("== Mods: " + ModList.get().getModIds());
        for (ForgeRegistry<?> registry : RegistryManager.ACTIVE.getRegistriesInOrder()) {
            List<ResourceLocation> modded = registry.getKeys().stream().filter(k -> !"minecraft".equals(k.m_135827_())).sorted().toList();
            System.out.println("== Registry " + registry.getRegistryName() + ": " + registry.getKeys().size() + " entries, "
                    + modded.size() + " from mods");
            modded.forEach(id -> System.out.println("   " + id));
        }
        System.out.println("== Entity attributes: " + ForgeHooks.getAttributesView().size() + " entity types");
        ForgeHooks.getAttributesView().keySet().stream().map(t -> String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t)))
                .sorted().forEach(id -> System.out.println("   " + id));
        NetworkRegistry.getChannels().forEach((name, channel) ->
                System.out.println("== Channel " + name + ": " + channel.getMessageCount() + " messages"));
        System.out.println("== Event subscribers (@Mod.EventBusSubscriber): " + SUBSCRIBERS.size());
        SUBSCRIBERS.forEach(c -> System.out.println("   " + c.getName()));
        System.out.println("== Listeners: forge bus " + ((EventBus) MinecraftForge.EVENT_BUS).getListeners().size()
                + ", mod buses " + MOD_BUSES.stream().mapToInt(b -> ((EventBus) b).getListeners().size()).sum());
        System.out.println("== Server: " + running.m_129921_() + " ticks, players " + running.m_6846_().m_11314_().size());
        Path config = FMLPaths.CONFIGDIR.get();
        try (Stream<Path> files = Files.walk(config)) {
            System.out.println("== Config files under " + config + ":");
            files.filter(Files::isRegularFile).sorted().forEach(p -> System.out.println("   " + config.relativize(p)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

public class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    /**
     * A fixed pool of at most seven daemon threads here; vanilla's background executor is a
     * ForkJoinPool.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), r -> {
                Thread t = new Thread(r, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                t.setDaemon(true);
                return t;
            });

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService m_183991_() {
        return BACKGROUND_EXECUTOR;
    }

    public static String m_137492_(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface"
                : type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
}

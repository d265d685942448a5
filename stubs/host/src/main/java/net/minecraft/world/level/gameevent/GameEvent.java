// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.level.gameevent;

/** Identity only: the stand-in has no vibration listeners; Level drops the events it is told about. */
public class GameEvent {
    public static final GameEvent f_157769_ = new GameEvent("fluid_place", 16);
    public static final GameEvent f_157816_ = new GameEvent("fluid_pickup", 16);
    public static final GameEvent f_223705_ = new GameEvent("elytra_glide", 16);

    private final String name;
    private final int range;

    public GameEvent(String name, int range) {
        this.name = name;
        this.range = range;
    }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + range + "}";
    }
}

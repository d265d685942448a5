// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_;
    public int f_8940_;
    /** Chat and action-bar messages sent to this player, in order. */
    public final List<Component> standInMessages = new ArrayList<>();
    /** The subset of standInMessages shown on the action bar. */
    public final List<Component> standInActionBarMessages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
        // The listener is made here, whereas in the game the player list sets the connection at
        // login.
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    // ---- messages ----

    @Override
    public void m_213846_(Component message) {
        standInMessages.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        standInMessages.add(message);
        if (actionBar) standInActionBarMessages.add(message);
    }

    // ---- game mode, permissions ----

    public boolean m_143403_(GameType gameMode) {
        // Abilities follow the game's GameType rules, but no game-mode packet, Forge event or
        // spectator handling happens here.
        if (gameMode == this.gameMode) return false;
        this.gameMode = gameMode;
        m_150110_().f_35936_ = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        m_150110_().f_35937_ = gameMode == GameType.CREATIVE;
        m_150110_().f_35934_ = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        m_150110_().f_35935_ = gameMode == GameType.SPECTATOR || (gameMode == GameType.CREATIVE && m_150110_().f_35935_);
        m_150110_().f_35938_ = gameMode == GameType.SURVIVAL || gameMode == GameType.CREATIVE;
        m_6885_();
        return true;
    }

    /** onUpdateAbilities: the abilities go to the player's client. */
    @Override
    public void m_6885_() {
        f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(m_150110_()));
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }

    // ---- respawn point ----

    @Nullable
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    // ---- teleports ----

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel old = m_284548_();
        // The game also dismounts the player first and, within one level, teleports through the
        // connection.
        if (level == old) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.m_46472_()))) return;
        old.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
        m_284535_(level);
        m_7678_(x, y, z, yRot, xRot);
        level.m_8622_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), level.m_46472_()));
    }

    // ---- menus ----

    public void m_9217_() {
        this.f_8940_ = f_8940_ % 100 + 1;
    }

    @Override
    public void m_6915_() {
        m_9230_();
    }

    public void m_9230_() {
        f_36096_.m_6877_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        this.f_36096_ = f_36095_;
    }

    // ---- ticking, save ----

    @Override
    public void m_8119_() {
        // Runs Player's tick here, whereas the game's tick leaves that to doTick, called from the
        // connection.
        super.m_8119_();
        f_36096_.m_38946_();
        if (!f_36096_.m_6875_(this)) m_6915_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameMode.ordinal());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128379_("SpawnForced", respawnForced);
            tag.m_128350_("SpawnAngle", respawnAngle);
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An unknown id throws here, whereas the game falls back to survival and sets abilities
        // without sending them.
        if (tag.m_128441_("playerGameType")) m_143403_(GameType.values()[tag.m_128451_("playerGameType")]);
        if (tag.m_128441_("SpawnX")) {
            this.respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            this.respawnForced = tag.m_128471_("SpawnForced");
            this.respawnAngle = tag.m_128457_("SpawnAngle");
            if (tag.m_128441_("SpawnDimension")) {
                // An invalid name throws here and a missing one keeps the old dimension, whereas
                // the game uses the overworld for both.
                this.respawnDimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension")));
            }
        }
    }
}

// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        // Unlike Forge, this constructor attaches no dummy network connection.
        super(level.m_7654_(), level, profile);
    }

    @Override
    public void m_213846_(Component message) {
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public void m_6667_(DamageSource source) {
    }

    @Override
    public void m_8119_() {
    }
}

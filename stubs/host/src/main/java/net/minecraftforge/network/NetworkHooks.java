// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** The stand-in does not mirror server entities into a client level, so there is no spawn packet to build. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return null;
    }

    /**
     * Server side: a new container id, the menu from the provider set as the player's containerMenu. Client side
     * (the client whose player has this UUID): the menu built by its MenuType from the extra data, and the screen
     * bound to that type opened.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().m_5776_()) {
            return;
        }
        player.m_9230_();
        player.m_9217_();
        int openContainerId = player.f_8940_;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        byte[] bytes = extraData.toByteArray();
        if (bytes.length > 32600) {
            throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + bytes.length + " bytes");
        }
        AbstractContainerMenu c = containerSupplier.m_7208_(openContainerId, player.m_150109_(), player);
        if (c == null) {
            return;
        }
        Component title = containerSupplier.m_5446_();
        player.f_36096_ = c;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player.m_20148_())) {
            openOnClient(mc, c, c.m_6772_(), openContainerId, title, bytes);
        }
    }

    /** As the OpenContainer packet does; the server menu then keeps the client menu in sync (slots, carried stack, data slots). */
    private static <T extends AbstractContainerMenu> void openOnClient(Minecraft mc, AbstractContainerMenu serverMenu, MenuType<T> type,
                                                                       int windowId, Component title, byte[] data) {
        Player clientPlayer = mc.f_91074_;
        Inventory inventory = clientPlayer.m_150109_();
        MenuScreens.getScreenFactory(type, mc, windowId, title).ifPresent(factory -> {
            T menu = type.create(windowId, inventory, new FriendlyByteBuf(data));
            Screen screen = factory.m_96214_(menu, inventory, title);
            clientPlayer.f_36096_ = menu;
            mc.m_91152_(screen);
            serverMenu.standInLinkClient(menu);
            serverMenu.m_38946_();
        });
    }
}

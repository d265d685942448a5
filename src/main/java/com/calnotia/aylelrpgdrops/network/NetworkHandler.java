/*
 * Builds the mod's single network channel and gives every packet type its numeric id. Each id
 * comes from the order of the registerMessage calls, so both sides must run register in the same
 * sequence for the ids to match. Some messages are limited to one direction.
 */
package com.calnotia.aylelrpgdrops.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both sides send this string and accept only an exactly equal one, so a client and a server
     * that report different versions are refused by the channel.
     */
    private static final String PROTOCOL_VERSION = "2.6";
    /**
     * Static counter shared by every registration; it is never reset, so each registerMessage call
     * takes the next id.
     */
    private static int packetId = 0;

    /**
     * Both version predicates compare against the same constant, so acceptance is symmetric
     * between client and server.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", "messages"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    /**
     * Must run once, before any packet is sent. Ids follow call order from 0 (ActionPacket) to 21
     * (PacketServerToClientBootsState); putting a new entry in the middle shifts every later id,
     * while adding one at the end keeps the existing ones.
     */
    public static void register() {
        // Ids 0 and 1 are registered with no direction, so they are accepted whichever way they
        // travel; every later message is pinned to one direction.
        INSTANCE.registerMessage(packetId++, ActionPacket.class,
                ActionPacket::toBytes,
                ActionPacket::new,
                ActionPacket::handle);

        INSTANCE.registerMessage(packetId++, TimerSyncPacket.class,
                TimerSyncPacket::toBytes,
                TimerSyncPacket::new,
                TimerSyncPacket::handle);

        // Id 2. Uses the static encode and decode pair rather than the toBytes method and byte
        // buffer constructor that the other messages use, and is accepted only when sent to the
        // server.
        INSTANCE.registerMessage(packetId++, GeneralPacket.class,
                GeneralPacket::encode,
                GeneralPacket::decode,
                GeneralPacket::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, MagicBagPacket.class,
                MagicBagPacket::toBytes,
                MagicBagPacket::new,
                MagicBagPacket::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        // Id 4; server-to-client only. From here the list mixes both directions, and each entry's
        // Optional alone decides which side may receive it.
        INSTANCE.registerMessage(packetId++, OpenLifeSoulScreenPacket.class,
                OpenLifeSoulScreenPacket::toBytes,
                OpenLifeSoulScreenPacket::new,
                OpenLifeSoulScreenPacket::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(packetId++, PacketServerToClientSyncCollectorPetEquipment.class,
                PacketServerToClientSyncCollectorPetEquipment::toBytes,
                PacketServerToClientSyncCollectorPetEquipment::new,
                PacketServerToClientSyncCollectorPetEquipment::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(packetId++, PacketClientToServerCollectorPetEquipRequest.class,
                PacketClientToServerCollectorPetEquipRequest::toBytes,
                PacketClientToServerCollectorPetEquipRequest::new,
                PacketClientToServerCollectorPetEquipRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketClientToServerRequestCollectorPetSync.class,
                PacketClientToServerRequestCollectorPetSync::toBytes,
                PacketClientToServerRequestCollectorPetSync::new,
                PacketClientToServerRequestCollectorPetSync::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientSyncCollectorPetStats.class,
                PacketServerToClientSyncCollectorPetStats::toBytes,
                PacketServerToClientSyncCollectorPetStats::new,
                PacketServerToClientSyncCollectorPetStats::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(packetId++, PacketServerToClientSyncItemCooldown.class,
                PacketServerToClientSyncItemCooldown::toBytes,
                PacketServerToClientSyncItemCooldown::new,
                PacketServerToClientSyncItemCooldown::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Id 10; client to server.
        INSTANCE.registerMessage(packetId++, PacketClientToServerCollectorFusionRequest.class,
                PacketClientToServerCollectorFusionRequest::toBytes,
                PacketClientToServerCollectorFusionRequest::new,
                PacketClientToServerCollectorFusionRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientCollectorMasterMessage.class,
                PacketServerToClientCollectorMasterMessage::toBytes,
                PacketServerToClientCollectorMasterMessage::new,
                PacketServerToClientCollectorMasterMessage::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Id 12 (request) followed by id 13 (page), registered next to each other.
        INSTANCE.registerMessage(packetId++, PacketClientToServerCollectorRankingRequest.class,
                PacketClientToServerCollectorRankingRequest::toBytes,
                PacketClientToServerCollectorRankingRequest::new,
                PacketClientToServerCollectorRankingRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientCollectorRankingPage.class,
                PacketServerToClientCollectorRankingPage::toBytes,
                PacketServerToClientCollectorRankingPage::new,
                PacketServerToClientCollectorRankingPage::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Ids 14 to 16 are the artefact slot messages: two client requests, then a server sync.
        INSTANCE.registerMessage(packetId++, PacketClientToServerArtefactSlotRequest.class,
                PacketClientToServerArtefactSlotRequest::toBytes,
                PacketClientToServerArtefactSlotRequest::new,
                PacketClientToServerArtefactSlotRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketClientToServerActivateArtefactSlot.class,
                PacketClientToServerActivateArtefactSlot::toBytes,
                PacketClientToServerActivateArtefactSlot::new,
                PacketClientToServerActivateArtefactSlot::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientSyncArtefactSlots.class,
                PacketServerToClientSyncArtefactSlots::toBytes,
                PacketServerToClientSyncArtefactSlots::new,
                PacketServerToClientSyncArtefactSlots::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Ids 17 and 18: request then sync for the artefact master.
        INSTANCE.registerMessage(packetId++, PacketClientToServerArtefactMasterRequest.class,
                PacketClientToServerArtefactMasterRequest::toBytes,
                PacketClientToServerArtefactMasterRequest::new,
                PacketClientToServerArtefactMasterRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientArtefactMasterSync.class,
                PacketServerToClientArtefactMasterSync::toBytes,
                PacketServerToClientArtefactMasterSync::new,
                PacketServerToClientArtefactMasterSync::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Id 19; PacketClientToServerArtefactMasterRankingRequest replies with id 20, the next
        // registration.
        INSTANCE.registerMessage(packetId++, PacketClientToServerArtefactMasterRankingRequest.class,
                PacketClientToServerArtefactMasterRankingRequest::toBytes,
                PacketClientToServerArtefactMasterRankingRequest::new,
                PacketClientToServerArtefactMasterRankingRequest::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(packetId++, PacketServerToClientArtefactMasterRankingPage.class,
                PacketServerToClientArtefactMasterRankingPage::toBytes,
                PacketServerToClientArtefactMasterRankingPage::new,
                PacketServerToClientArtefactMasterRankingPage::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        // Id 21, the last one; a new message added after it takes id 22.
        INSTANCE.registerMessage(packetId++, PacketServerToClientBootsState.class,
                PacketServerToClientBootsState::toBytes,
                PacketServerToClientBootsState::new,
                PacketServerToClientBootsState::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    }
}

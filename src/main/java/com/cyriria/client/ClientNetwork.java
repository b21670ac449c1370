/*
 * Defines the mod's single network channel and registers its two messages: config from server to
 * client and token from client to server. Both ends must use the same ids and protocol string.
 */
package com.cyriria.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ClientNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both acceptance predicates require the peer's version to equal PROTOCOL, so changing it
     * locks out peers that still use the old value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ClientLoginMod.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private ClientNetwork() {
    }

    public static void register() {
        // Discriminators 0 and 1 identify the messages on the wire, so any renumbering must be
        // mirrored on the other end.
        CHANNEL.messageBuilder(BackendConfigPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BackendConfigPacket::encode)
                .decoder(BackendConfigPacket::decode)
                .consumerMainThread(BackendConfigPacket::handle)
                .add();
        CHANNEL.messageBuilder(AuthTokenPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AuthTokenPacket::encode)
                .decoder(AuthTokenPacket::decode)
                .consumerMainThread(AuthTokenPacket::handle)
                .add();
    }
}

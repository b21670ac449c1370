/*
 * Carries a login token string from client to server. The handler only marks the message as
 * handled and does not read the token.
 */
package com.cyriria.client;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record AuthTokenPacket(String token) {
    public static void encode(AuthTokenPacket packet, FriendlyByteBuf buffer) {
        // The 512 limit here must stay equal to the one decode reads with, so both ends agree on
        // the field.
        buffer.m_130072_(packet.token, 512);
    }

    public static AuthTokenPacket decode(FriendlyByteBuf buffer) {
        return new AuthTokenPacket(buffer.m_130136_(512));
    }

    public static void handle(AuthTokenPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().setPacketHandled(true);
    }
}

/*
 * Server-to-client message carrying the backend URL, server id and ticket. On arrival it stores
 * them in LoginState and opens the login screen. decode must read the fields in the same order and
 * with the same limits as encode writes them.
 */
package com.cyriria.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record BackendConfigPacket(String backendUrl, String serverId, String ticket) {
    public static void encode(BackendConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.backendUrl, 512);
        buffer.m_130072_(packet.serverId, 128);
        buffer.m_130072_(packet.ticket, 2048);
    }

    public static BackendConfigPacket decode(FriendlyByteBuf buffer) {
        return new BackendConfigPacket(
                buffer.m_130136_(512),
                buffer.m_130136_(128),
                buffer.m_130136_(2048)
        );
    }

    public static void handle(BackendConfigPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued to the main thread. LoginState is set first, so any request started
        // from the screen sees the new values.
        context.enqueueWork(() -> {
            LoginState.configure(packet.backendUrl, packet.serverId, packet.ticket);
            Minecraft minecraft = Minecraft.m_91087_();
            // A new LoginScreen is passed to m_91152_ only when f_91080_ is not already one, so a
            // repeated config packet leaves an open screen and its sessions in place.
            if (!(minecraft.f_91080_ instanceof LoginScreen)) {
                minecraft.m_91152_(new LoginScreen());
            }
        });
        // Marked handled immediately; the queued work runs later.
        context.setPacketHandled(true);
    }
}

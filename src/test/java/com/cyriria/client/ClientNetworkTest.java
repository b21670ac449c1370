/*
 * Sends a BackendConfigPacket through the channel's server side and runs the client-thread tasks.
 * It then checks that LoginState holds the address without its trailing slash, the server id and
 * the ticket, and that a LoginScreen opened. A second packet must leave that same screen in place.
 */
package com.cyriria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

class ClientNetworkTest {
    private static final Minecraft MINECRAFT = Minecraft.m_91087_();

    @Test
    void backendConfigFromTheServerOpensOneLoginScreen() throws InterruptedException {
        new ClientLoginMod();
        MINECRAFT.m_91152_(null);
        ClientNetwork.CHANNEL.sendToClient(new BackendConfigPacket("http://localhost:8080/", "survival", "ticket-1"));
        // runTask(0) returns false once the queue is empty, so this loop runs every queued client
        // task.
        while (MINECRAFT.runTask(0)) {
        }
        assertEquals("http://localhost:8080", LoginState.backendUrl());
        assertEquals("survival", LoginState.serverId());
        assertEquals("ticket-1", LoginState.ticket());
        Screen screen = assertInstanceOf(LoginScreen.class, MINECRAFT.f_91080_);

        ClientNetwork.CHANNEL.sendToClient(new BackendConfigPacket("http://localhost:8080/", "survival", "ticket-2"));
        while (MINECRAFT.runTask(0)) {
        }
        assertSame(screen, MINECRAFT.f_91080_);
    }
}

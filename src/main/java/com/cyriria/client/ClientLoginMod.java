/*
 * Mod entry point whose constructor registers the network channel's messages when the mod is
 * constructed.
 */
package com.cyriria.client;

import net.minecraftforge.fml.common.Mod;

@Mod(ClientLoginMod.MOD_ID)
public final class ClientLoginMod {
    public static final String MOD_ID = "cyriria";

    public ClientLoginMod() {
        ClientNetwork.register();
    }
}

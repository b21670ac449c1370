// Stand-in for Minecraft's LocalPlayer: the player on this client, known by its profile.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class LocalPlayer {
    private final GameProfile profile;

    public LocalPlayer(GameProfile profile) {
        this.profile = profile;
    }

    public UUID m_20148_() {
        return profile.getId();
    }

    public GameProfile m_36316_() {
        return profile;
    }
}

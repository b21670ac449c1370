// Stand-in for Minecraft's KeyboardHandler: only the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void m_90911_(String text) {
        clipboard = text;
    }

    public String clipboard() {
        return clipboard;
    }
}

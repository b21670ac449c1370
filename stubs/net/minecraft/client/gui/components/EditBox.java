// Stand-in for Minecraft's EditBox: drawn as its value, or its hint in parentheses while empty;
// the host types into it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private Component hint = Component.m_237113_("");
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public String m_94155_() {
        return value;
    }

    /**
     * Stores a value of any length here; Minecraft's EditBox cuts the value to its maximum length,
     * 32 characters by default.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean named(String name) {
        return super.named(name) || hint.getString().equals(name);
    }

    @Override
    public void render(GuiGraphics guiGraphics) {
        guiGraphics.m_280488_(font, value.isEmpty() ? "(" + hint.getString() + ")" : value, x, y, -1);
    }
}

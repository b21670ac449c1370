// Stand-in for Minecraft's AbstractWidget: a widget's bounds and label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Whether the host may call this widget by the given name. */
    public boolean named(String name) {
        return message.getString().equals(name);
    }

    public abstract void render(GuiGraphics guiGraphics);
}

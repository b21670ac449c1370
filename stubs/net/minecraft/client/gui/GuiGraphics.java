// Stand-in for Minecraft's GuiGraphics: it records the texts drawn, in order, instead of drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        texts.add(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        texts.add(text);
        return x + font.width(text);
    }
}

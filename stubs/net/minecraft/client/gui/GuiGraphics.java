// Stand-in for Minecraft's GuiGraphics (stubs/): keeps the text, fills and outlines drawn on it instead of drawing them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();
    /** Each fill and outline as {x1, y1, x2, y2, colour}. */
    public final List<int[]> fills = new ArrayList<>();
    public final List<int[]> outlines = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[]{x1, y1, x2, y2, color});
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        outlines.add(new int[]{x, y, x + width, y + height, color});
    }
}

// Stand-in for Minecraft's Font (stubs/): a handle passed to GuiGraphics; no glyphs are drawn.
package net.minecraft.client.gui;

public class Font {
}

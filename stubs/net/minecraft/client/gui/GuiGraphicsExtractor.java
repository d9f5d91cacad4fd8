// Stand-in for Minecraft's GuiGraphicsExtractor: records the text drawn in one frame; shapes are not kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
    }

    public void outline(int x, int y, int width, int height, int argb) {
    }

    /**
     * Font and colour are ignored here, whereas Minecraft draws the string with both.
     */
    public void text(Font font, String text, int x, int y, int argb) {
        texts.add(text + " @" + x + "," + y);
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public List<String> texts() {
        return texts;
    }
}

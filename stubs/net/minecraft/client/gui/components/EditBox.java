// Stand-in for Minecraft's EditBox: a text field that takes typed characters and Backspace while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's EditBox, there is no cursor or selection: typing always appends at the end,
 * Backspace removes the last code point, other keys do nothing, and any typed code point is
 * accepted.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint = Component.empty();
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    /**
     * The stand-in draws no box, so there is no border to switch.
     */
    public void setBordered(boolean bordered) {
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public boolean keyPressed(KeyEvent event) {
        if (!editable || event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    public boolean charTyped(int codePoint) {
        if (!editable || !visible) return false;
        if (value.length() < maxLength) setValue(value + Character.toString(codePoint));
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " hint=\"" + hint.getString() + "\" value=\"" + value + "\"";
    }
}

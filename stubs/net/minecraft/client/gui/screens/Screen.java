// Stand-in for Minecraft's Screen, as Fabric leaves it once lansarex.mixins.json is applied (it implements MixinScreen).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.lansarex.client.mixin.MixinScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The game's screen does more here. In this stub, Escape always closes the screen, and other keys
 * and typed characters reach only a focused EditBox, with no Tab or arrow-key focus moves. A click
 * goes to the first child under the pointer, without a button argument or dragging.
 * addRenderableWidget keeps no separate lists of renderables or narratables.
 */
public abstract class Screen implements MixinScreen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final Map<String, Event<?>> fabricEvents = new HashMap<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    /**
     * Sizes the screen and builds its widgets anew; Fabric's per-screen listeners start empty each time.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        fabricEvents.clear();
        clearWidgets();
        init();
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) listener.afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    public void tick() {
    }

    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(String name) {
        return (Event<T>) fabricEvents.computeIfAbsent(name, key -> new Event<>());
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused instanceof EditBox box && box.keyPressed(event);
    }

    public boolean charTyped(int codePoint) {
        return focused instanceof EditBox box && box.charTyped(codePoint);
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY)) {
                setFocused(widget);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        children.add((AbstractWidget) widget);
        return widget;
    }

    @Override
    public <T extends GuiEventListener & NarratableEntry & Renderable> T invokeAddRenderableWidget(T widget) {
        return addRenderableWidget(widget);
    }

    protected void clearWidgets() {
        children.clear();
        setFocused(null);
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void setInitialFocus(GuiEventListener widget) {
        setFocused(widget);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }
}

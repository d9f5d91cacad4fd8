/*
 * Gives outside code a way to call a screen's protected addRenderableWidget through a Mixin
 * invoker, so the overlay can attach its text box to an inventory screen.
 */
package net.lansarex.client.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface MixinScreen {
    /**
     * Cast a Screen to this interface and call this to run that screen's own addRenderableWidget
     * on the widget and get its result back.
     */
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener & NarratableEntry & Renderable> T invokeAddRenderableWidget(T widget);
}

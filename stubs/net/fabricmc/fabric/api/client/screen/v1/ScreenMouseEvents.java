// Stand-in for Fabric API's ScreenMouseEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return screen.fabricEvent("allowMouseScroll");
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return screen.fabricEvent("allowMouseRelease");
    }

    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent event);
    }
}

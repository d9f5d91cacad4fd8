// Stand-in for Minecraft's InventoryScreen: the player's inventory, with no slots here; E, the inventory key, closes it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InventoryScreen extends Screen {
    public InventoryScreen(LocalPlayer player) {
        super(Component.literal("Inventory"));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (event.key() != GLFW.GLFW_KEY_E) return false;
        onClose();
        return true;
    }
}

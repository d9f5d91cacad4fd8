// Stand-in for Minecraft's InventoryScreen: the player's inventory, with no slots here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class InventoryScreen extends Screen {
    public InventoryScreen(LocalPlayer player) {
        super(Component.literal("Inventory"));
    }
}

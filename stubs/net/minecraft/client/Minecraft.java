// Stand-in for Minecraft's client: the local player, the open screen and the window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.thread.BlockableEventLoop;

/**
 * Unlike the game's client, setScreen here only stores the new screen and sizes it to the fixed
 * GUI size, without calling removed() on the screen it replaces.
 */
public class Minecraft extends BlockableEventLoop {
    /**
     * The GUI is the window's size, so window coordinates are GUI coordinates.
     */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    private ClientPacketListener connection;
    private Window window;
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }
    public Window getWindow() { return window; }
    public void setWindow(Window window) { this.window = window; }
    public SoundManager getSoundManager() { return soundManager; }
}

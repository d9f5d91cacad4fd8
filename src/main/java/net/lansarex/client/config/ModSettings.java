/*
 * Holds the client settings and stores them as pretty-printed JSON in lansarex.json under the
 * Fabric config directory. load builds an instance from that file, or from the field defaults when
 * the file can't be used. Every setter writes the whole object back at once, so each change costs
 * one file write. Gson serializes only the instance fields, so the static Gson and path are left
 * out.
 */
package net.lansarex.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;

/**
 * Persistent client-side settings storage backed by a JSON file inside the Fabric config directory.
 */
public class ModSettings {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("lansarex.json");

    /**
     * Gson creates instances through the implicit no-argument constructor, so these initializers
     * also supply the value of any key missing from the file.
     */
    private boolean soundEnabled = true;
    private boolean logInInventory = false;
    private boolean uiAnimations = false;
    /**
     * A negative value disables the hotkey polling in LansaRexKeyBindings.
     */
    private int menuKey = GLFW.GLFW_KEY_RIGHT_CONTROL;
    private int inventoryLogX = -1;
    private int inventoryLogY = -1;

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        save();
    }

    public boolean isLogInInventory() {
        return logInInventory;
    }

    public void setLogInInventory(boolean logInInventory) {
        this.logInInventory = logInInventory;
        save();
    }

    public boolean isUiAnimations() {
        return uiAnimations;
    }

    public void setUiAnimations(boolean uiAnimations) {
        this.uiAnimations = uiAnimations;
        save();
    }

    public int getMenuKey() { return menuKey; }
    public void setMenuKey(int menuKey) { this.menuKey = menuKey; save(); }

    public int getInventoryLogX() { return inventoryLogX; }
    public void setInventoryLogX(int inventoryLogX) { this.inventoryLogX = inventoryLogX; save(); }
    public int getInventoryLogY() { return inventoryLogY; }
    public void setInventoryLogY(int inventoryLogY) { this.inventoryLogY = inventoryLogY; save(); }

    /**
     * Never returns null: a missing, empty, unreadable or malformed file yields a settings object
     * with defaults.
     */
    public static ModSettings load() {
        if (!Files.exists(CONFIG_PATH)) {
            return new ModSettings();
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            // Gson ignores unknown keys, but a value of the wrong type throws JsonParseException.
            // That falls back to full defaults and discards every other saved setting.
            ModSettings loaded = GSON.fromJson(reader, ModSettings.class);
            // An empty file yields null
            return loaded != null ? loaded : new ModSettings();
        } catch (IOException | JsonParseException ignored) {
            return new ModSettings();
        }
    }

    public void save() {
        try {
            // Creates the config directory if it is absent, then rewrites the file from scratch.
            // An I/O failure is ignored, which leaves the new value in memory but the file
            // unchanged.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException ignored) {
        }
    }
}

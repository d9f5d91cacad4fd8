/*
 * Holds one ModSettings instance, loaded from disk once when this class is first used, and
 * forwards the sound, inventory-log and animation flags to it. Each setter goes through
 * ModSettings, so it also saves the file. get() gives access to the remaining settings, such as
 * the menu key.
 */
package net.lansarex.client.config;

/**
 * Convenience helpers that proxy access to the persistent {@link ModSettings} instance.
 */
public final class ModSettingsState {

    private static final ModSettings SETTINGS = ModSettings.load();

    private ModSettingsState() {}

    public static ModSettings get() {
        return SETTINGS;
    }

    public static boolean isSoundEnabled() {
        return SETTINGS.isSoundEnabled();
    }

    public static void setSoundEnabled(boolean enabled) {
        SETTINGS.setSoundEnabled(enabled);
    }

    public static boolean isLogInInventory() {
        return SETTINGS.isLogInInventory();
    }

    public static void setLogInInventory(boolean enabled) {
        SETTINGS.setLogInInventory(enabled);
    }

    public static boolean isUiAnimations() {
        return SETTINGS.isUiAnimations();
    }

    public static void setUiAnimations(boolean enabled) {
        SETTINGS.setUiAnimations(enabled);
    }
}

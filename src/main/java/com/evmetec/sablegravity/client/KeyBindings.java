/*
 * Declares one key mapping in its own category, registers it through the key-mapping event, and
 * polls it on every client tick to open the gravity config screen.
 */
package com.evmetec.sablegravity.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyBindings {

    public static final String CATEGORY = "key.categories.sablegravity";

    public static final KeyMapping OPEN_CONFIG_SCREEN = new KeyMapping(
        "key.sablegravity.open_config",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        324, // Numpad 4 key
        CATEGORY
    );

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG_SCREEN);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        // Looping on consumeClick drains every press queued since the last tick; after the first
        // press opens the screen, the rest find a screen already open and are dropped.
        while (OPEN_CONFIG_SCREEN.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new GravityConfigScreen(null));
            }
        }
    }
}

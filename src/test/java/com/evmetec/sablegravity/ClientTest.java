/*
 * Tests the client side: the debug overlay drawn in the world and on the HUD from the data in
 * ClientDebugStorage, the config screen's buttons and curve panels, and the key that opens the
 * screen. show fills the storage directly with made-up ships, while two tests produce the data
 * through a real physics tick. World draws are read from BufferUploader's last drawn mesh, and HUD
 * and screen output from the lists a GuiGraphics collects.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmetec.sablegravity.client.GravityConfigScreen;
import com.evmetec.sablegravity.client.KeyBindings;
import com.evmetec.sablegravity.network.GravityNetwork.ClientDebugStorage;
import com.evmetec.sablegravity.network.GravityNetwork.DebugVector;
import com.evmetec.sablegravity.network.GravityNetwork.ShipDebugInfo;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientTest extends Hosting {
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void closeScreen() {
        // The screen and camera live on the shared Minecraft instance, and other tests change
        // both, so each test starts from none and the origin.
        mc.setScreen(null);
        mc.gameRenderer.getMainCamera().setPosition(Vec3.ZERO);
    }

    private static void show(int ships) {
        List<ShipDebugInfo> infos = new ArrayList<>();
        // Every ship carries the same two vectors, so vector vertex counts come out as ships × 2 ×
        // 2.
        DebugVector vector = new DebugVector(new Vector3d(), new Vector3d(1, 1, 1), 1.7);
        for (int i = 0; i < ships; i++) {
            // Ship 0 has gravity mass 0 and the others 20; raw masses run 100, 101, and so on, so
            // the fifth ship reads 104.
            infos.add(new ShipDebugInfo(UUID.randomUUID(), new Vector3d(10, 5, 0), 100 + i, i == 0 ? 0 : 20, List.of(vector, vector)));
        }
        ClientDebugStorage.update(infos);
    }

    private static MeshData drawWorld(RenderLevelStageEvent.Stage stage) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack()));
        // When nothing is drawn, the previous mesh stays as the last one, which the assertSame
        // checks below use to detect that no draw happened.
        return BufferUploader.getLastDrawn();
    }

    private static List<String> drawHud() {
        GuiGraphics hud = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        return hud.texts;
    }

    private GravityConfigScreen openScreen() {
        mc.setScreen(new GravityConfigScreen(null));
        // Reads mc.screen back instead of returning the new object, so the cast also checks that
        // setScreen installed it.
        return (GravityConfigScreen) mc.screen;
    }

    private static String press(Screen screen, int button) {
        Button pressed = screen.children().get(button);
        pressed.onPress();
        // The label is read after onPress, so it shows the value the press moved to.
        return pressed.getMessage().getString();
    }

    @Test
    void syncedDebugDataIsDrawnInTheWorldAndOnTheHud() {
        ServerLevel level = new ServerLevel();
        addSubLevel(level, "a", 1000, 0, 0, 0);
        addSubLevel(level, "b", 100, 10, 0, 0);
        GravityConfig.DEBUG.set(true);
        GravityConfig.SHOW_COM.set(true);
        GravityConfig.SHOW_STATS.set(true);
        physicsTick(level);

        // Two ships with a centre-of-mass marker each, six vertices per marker.
        assertEquals(2 * 6, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).vertices().size());
        assertSame(GameRenderer.getPositionColorShader(), BufferUploader.getLastShader());
        List<String> hud = drawHud();
        assertEquals("§6[Sable Gravity Stats]§r Ships: 2", hud.get(0));
        // The first stored ship is the 1000-mass body "a".
        assertTrue(hud.get(1).startsWith("Ship #1 | Mass: 1000 kg"), hud.get(1));
    }

    @Test
    void overlayDrawsOnlyWhatItsFlagsAskAtItsStage() {
        show(2);
        GravityConfig.DEBUG.set(true);
        GravityConfig.SHOW_VECTORS.set(true);
        // 2 ships × 2 vectors × 2 line-end vertices.
        assertEquals(2 * 2 * 2, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).vertices().size());
        GravityConfig.SHOW_SPHERE.set(true);
        // Only the ship with gravity mass gets a 64-vertex circle.
        assertEquals(8 + 64, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).vertices().size());

        GravityConfig.SHOW_VECTORS.set(false);
        GravityConfig.SHOW_SPHERE.set(false);
        GravityConfig.SHOW_COM.set(true);
        mc.gameRenderer.getMainCamera().setPosition(new Vec3(10, 0, 0));
        float[] first = drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).vertices().get(0);
        // Vertices are relative to the camera: the marker's first vertex at world (9.5, 5, 0),
        // minus the camera at (10, 0, 0), gives (-0.5, 5, 0).
        assertEquals(List.of(-0.5f, 5f, 0f), List.of(first[0], first[1], first[2]));

        MeshData last = BufferUploader.getLastDrawn();
        // The AFTER_SKY stage draws nothing, so the last mesh is still the same object.
        assertSame(last, drawWorld(RenderLevelStageEvent.Stage.AFTER_SKY));
        GravityConfig.SHOW_COM.set(false);
        // With vectors, circle and marker all off, nothing is drawn even though debug is on.
        assertSame(last, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        GravityConfig.SHOW_COM.set(true);
        GravityConfig.DEBUG.set(false);
        // Debug off stops all drawing, even with a show flag on.
        assertSame(last, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));

        // Only the circle, and no ship with gravity mass: nothing is drawn and the frame goes on.
        GravityConfig.DEBUG.set(true);
        GravityConfig.SHOW_COM.set(false);
        GravityConfig.SHOW_SPHERE.set(true);
        show(1);
        assertSame(last, drawWorld(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
    }

    @Test
    void hudListsAtMostFiveShipsWhenStatsAreShown() {
        show(7);
        GravityConfig.DEBUG.set(true);
        // Debug on without SHOW_STATS adds no HUD text at all.
        assertEquals(List.of(), drawHud());
        GravityConfig.SHOW_STATS.set(true);
        List<String> hud = drawHud();
        // A header line plus five of the seven ships: the list stops at five.
        assertEquals(6, hud.size());
        assertEquals("§6[Sable Gravity Stats]§r Ships: 7", hud.get(0));
        // Fifth ship, i = 4: raw mass 100 + 4, gravity mass 20, two vectors; masses print as whole
        // numbers.
        assertEquals("Ship #5 | Mass: 104 kg | GravityMass: 20 | Forces: 2", hud.get(5));
    }

    @Test
    void screenButtonsCycleAndToggleSettings() {
        GravityConfigScreen screen = openScreen();
        List<String> gravityModes = new ArrayList<>();
        // substring(14) cuts off "Gravity Mode: "; the cycle starts from NEWTON, so four presses
        // come back to it.
        for (int i = 0; i < 4; i++) gravityModes.add(press(screen, 1).substring(14));
        assertEquals(List.of("INVERSE", "LINEAR", "CUSTOM", "NEWTON"), gravityModes);
        GravityConfig.GRAVITY_MODE.set("odd");
        // An unrecognised mode moves to NEWTON on the next press.
        assertEquals("Gravity Mode: NEWTON", press(screen, 1));

        List<String> massModes = new ArrayList<>();
        // substring(11) cuts off "Mass Mode: "; six presses return to the starting mode, which is
        // therefore POWER.
        for (int i = 0; i < 6; i++) massModes.add(press(screen, 2).substring(11));
        assertEquals(List.of("SQRT", "LOG", "CUSTOM", "JSON_CURVE", "LINEAR", "POWER"), massModes);

        // Each press moves to a larger preset (0.5 to 0.75, 1.0 to 2.00) and wraps from 10 to
        // 0.25; the label shows two decimals, and the new value is written back to the config.
        GravityConfig.GRAVITY_MULTIPLIER.set(0.5);
        assertEquals("Multiplier: x0.75", press(screen, 3));
        GravityConfig.GRAVITY_MULTIPLIER.set(1.0);
        assertEquals("Multiplier: x2.00", press(screen, 3));
        GravityConfig.GRAVITY_MULTIPLIER.set(10.0);
        assertEquals("Multiplier: x0.25", press(screen, 3));
        assertEquals(0.25, GravityConfig.GRAVITY_MULTIPLIER.get());

        // Each toggle flips from its starting value: player gravity goes from on to off, creative
        // gravity from off to on.
        assertEquals("Player Gravity: OFF", press(screen, 4));
        assertFalse(GravityConfig.PLAYER_GRAVITY_ENABLED.get());
        assertEquals("Creative Grav: ON", press(screen, 5));
        assertTrue(GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.get());

        GravityConfig.SHOW_VECTORS.set(true);
        assertEquals("Debug Visuals: ON", press(screen, 6));
        assertEquals(List.of(true, true, true, true, true), List.of(GravityConfig.DEBUG.get(), GravityConfig.SHOW_VECTORS.get(),
                GravityConfig.SHOW_SPHERE.get(), GravityConfig.SHOW_COM.get(), GravityConfig.SHOW_STATS.get()));
    }

    @Test
    void massModePressRecomputesCachedGravityMassesOnTheNextTick() {
        // With torque off, each body receives one force per source per tick, so index 1 on big
        // below is the force from the second tick.
        GravityConfig.ENABLE_TORQUE.set(false);
        ServerLevel level = new ServerLevel();
        ServerSubLevel small = addSubLevel(level, "small", 600, 0, 100, 0);
        ServerSubLevel big = addSubLevel(level, "big", 40000, 0, 100, 120);
        physicsTick(level);
        // The first tick caches gravity masses under POWER, so the press to SQRT must invalidate
        // that cache for the second tick to use sqrt(600).
        assertEquals("Mass Mode: SQRT", press(openScreen(), 2));
        physicsTick(level);

        assertEquals(Math.sqrt(600), GravityCache.getOrCompute(small).gravityMass, 1e-12);
        // Pull on big toward small along -z: 0.02 · √600 · √40000 / (120² + 16) = 0.02 · 24.49 ·
        // 200 / 14416 ≈ -0.0068.
        assertEquals(-0.02 * Math.sqrt(600) * 200 / (120 * 120 + 16), forces(big).get(1).force().z, 1e-12);
    }

    @Test
    void screenDrawsTitleAndCurvesAndDoneReturnsToTheParent() {
        GravityConfigScreen parent = openScreen();
        mc.setScreen(new GravityConfigScreen(parent));
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, 0, 0, 0f);
        assertTrue(graphics.texts.containsAll(List.of("Sable Gravity Configuration", "Force vs Distance F(R)", "Gravity Mass vs Raw Mass M(m)")));
        // Two panels of 240 columns, each joined to the one before.
        assertEquals(2 * 239, Collections.frequency(graphics.fills.stream().map(f -> f[4] == 0xFFFFCC00 || f[4] == 0xFF00FFCC).toList(), true));
        assertEquals(2, graphics.outlines.size());

        // Done is child 0; pressing it puts back the parent screen given to the constructor.
        press(mc.screen, 0);
        assertSame(parent, mc.screen);
    }

    @Test
    void keyOpensTheScreenOnlyWhenNoneIsOpen() {
        // Two clicks before a single tick open one screen, and that tick consumes both queued
        // clicks.
        KeyBindings.OPEN_CONFIG_SCREEN.click();
        KeyBindings.OPEN_CONFIG_SCREEN.click();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Screen opened = assertInstanceOf(GravityConfigScreen.class, mc.screen);
        assertFalse(KeyBindings.OPEN_CONFIG_SCREEN.consumeClick());

        // With a screen already open, a further click and tick leave the same screen instance in
        // place.
        KeyBindings.OPEN_CONFIG_SCREEN.click();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertSame(opened, mc.screen);
    }
}

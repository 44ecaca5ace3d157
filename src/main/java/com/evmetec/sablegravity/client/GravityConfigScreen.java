/*
 * Provides an in-game screen that edits gravity settings through buttons and plots two graphs from
 * the current values. init builds the buttons; each click writes a config value directly and
 * relabels its own button from the value it just wrote, without reading the config again. render
 * redraws both graphs every frame from the config, so a changed mode shows at once.
 */
package com.evmetec.sablegravity.client;

import com.evmetec.sablegravity.GravityCache;
import com.evmetec.sablegravity.GravityConfig;
import com.evmetec.sablegravity.GravityFormulaParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GravityConfigScreen extends Screen {

    /**
     * The screen shown before this one; Done returns to it.
     */
    private final Screen parent;

    public GravityConfigScreen(Screen parent) {
        super(Component.literal("Sable Gravity Configuration"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The buttons form a left column at x 30, and the Done button is centred near the bottom
        // edge.
        int centerX = this.width / 2;
        int topY = 40;
        int bottomY = this.height - 30;

        // Done Button
        this.addRenderableWidget(Button.builder(Component.literal("Done"), (button) -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(this.parent);
            }
        }).bounds(centerX - 100, bottomY, 200, 20).build());

        // Gravity Mode Button
        this.addRenderableWidget(Button.builder(Component.literal("Gravity Mode: " + GravityConfig.GRAVITY_MODE.get()), (button) -> {
            // Cycles NEWTON, INVERSE, LINEAR, CUSTOM and back to NEWTON; any other stored value
            // restarts at NEWTON.
            String current = GravityConfig.GRAVITY_MODE.get().toUpperCase();
            String next;
            switch (current) {
                case "NEWTON" -> next = "INVERSE";
                case "INVERSE" -> next = "LINEAR";
                case "LINEAR" -> next = "CUSTOM";
                default -> next = "NEWTON";
            }
            // Written straight to the config value, so the force graph and any code reading the
            // mode see it on their next read.
            GravityConfig.GRAVITY_MODE.set(next);
            button.setMessage(Component.literal("Gravity Mode: " + next));
        }).bounds(30, topY, 160, 20).build());

        // Mass Mode Button
        this.addRenderableWidget(Button.builder(Component.literal("Mass Mode: " + GravityConfig.MASS_MODE.get()), (button) -> {
            // Cycles POWER, SQRT, LOG, CUSTOM, JSON_CURVE, LINEAR and back to POWER; unknown
            // values restart at POWER.
            String current = GravityConfig.MASS_MODE.get().toUpperCase();
            String next;
            switch (current) {
                case "POWER" -> next = "SQRT";
                case "SQRT" -> next = "LOG";
                case "LOG" -> next = "CUSTOM";
                case "CUSTOM" -> next = "JSON_CURVE";
                case "JSON_CURVE" -> next = "LINEAR";
                default -> next = "POWER";
            }
            GravityConfig.MASS_MODE.set(next);
            // Cached gravity masses follow the old law, so every body is recomputed on the next tick.
            GravityCache.clear();
            button.setMessage(Component.literal("Mass Mode: " + next));
        }).bounds(30, topY + 30, 160, 20).build());

        // Multiplier Button
        this.addRenderableWidget(Button.builder(Component.literal("Multiplier: x" + String.format("%.2f", GravityConfig.GRAVITY_MULTIPLIER.get())), (button) -> {
            // Steps by 0.25 below 1 and by 1 from 1 upward, wrapping to 0.25 once 10 is reached:
            // 0.25, 0.5, 0.75, 1, 2 ... 10, 0.25. A start value of 9.5 steps to 10.5 before
            // wrapping.
            double current = GravityConfig.GRAVITY_MULTIPLIER.get();
            double next;
            if (current >= 10.0) {
                next = 0.25;
            } else if (current < 1.0) {
                next = current + 0.25;
            } else {
                next = current + 1.0;
            }
            GravityConfig.GRAVITY_MULTIPLIER.set(next);
            button.setMessage(Component.literal("Multiplier: x" + String.format("%.2f", next)));
        }).bounds(30, topY + 60, 160, 20).build());

        // Player Gravity Toggle
        this.addRenderableWidget(Button.builder(Component.literal("Player Gravity: " + (GravityConfig.PLAYER_GRAVITY_ENABLED.get() ? "ON" : "OFF")), (button) -> {
            // The label is built from !current, the value just stored, rather than reading the
            // config again.
            boolean current = GravityConfig.PLAYER_GRAVITY_ENABLED.get();
            GravityConfig.PLAYER_GRAVITY_ENABLED.set(!current);
            button.setMessage(Component.literal("Player Gravity: " + (!current ? "ON" : "OFF")));
        }).bounds(30, topY + 85, 160, 20).build());

        // Creative mode toggle
        this.addRenderableWidget(Button.builder(Component.literal("Creative Grav: " + (GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.get() ? "ON" : "OFF")), (button) -> {
            boolean current = GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.get();
            GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.set(!current);
            button.setMessage(Component.literal("Creative Grav: " + (!current ? "ON" : "OFF")));
        }).bounds(30, topY + 110, 160, 20).build());

        // Debug Toggle
        this.addRenderableWidget(Button.builder(Component.literal("Debug Visuals: " + (GravityConfig.DEBUG.get() ? "ON" : "OFF")), (button) -> {
            // Turns every debug overlay on or off together; show flags set separately are
            // overwritten by this click.
            boolean current = GravityConfig.DEBUG.get();
            GravityConfig.DEBUG.set(!current);
            GravityConfig.SHOW_VECTORS.set(!current);
            GravityConfig.SHOW_SPHERE.set(!current);
            GravityConfig.SHOW_COM.set(!current);
            GravityConfig.SHOW_STATS.set(!current);
            button.setMessage(Component.literal("Debug Visuals: " + (!current ? "ON" : "OFF")));
        }).bounds(30, topY + 138, 160, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background and widgets are drawn first; the title and graphs are painted over them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Draw Title
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, 0xFFFFFF);

        // Draw Graphs Panel background
        int graphX = 210;
        int graphY = 40;
        // The graphs fill the space to the right of the button column, less a 30-pixel margin, but
        // are never narrower than 120 pixels.
        int availableWidth = this.width - graphX - 30;
        int graphH = 100;

        // 1. Force vs Distance Graph
        renderForceVsDistanceGraph(guiGraphics, graphX, graphY, Math.max(120, availableWidth), graphH);

        // 2. Mass Curve Graph
        renderMassCurveGraph(guiGraphics, graphX, graphY + graphH + 20, Math.max(120, availableWidth), graphH);
    }

    /**
     * Plots force against distance for two test masses of 1000 under the current gravity mode,
     * taking one distance per pixel column from 0 up to just below the configured range.
     */
    private void renderForceVsDistanceGraph(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Draw panel background and border
        guiGraphics.fill(x, y, x + w, y + h, 0xAA111111);
        guiGraphics.renderOutline(x, y, w, h, 0xFF444444);
        guiGraphics.drawString(this.font, "Force vs Distance F(R)", x + 5, y + 5, 0xFFAA00);

        double G = GravityConfig.GRAVITY_CONSTANT.get();
        // For the built-in modes these masses cancel out in the normalisation below, so only the
        // shape of the curve is shown.
        double testM1 = 1000.0;
        double testM2 = 1000.0;
        double maxRange = GravityConfig.GRAVITY_RANGE.get();
        double softening = GravityConfig.SOFTENING.get();
        String mode = GravityConfig.GRAVITY_MODE.get().toUpperCase();

        int prevX = -1;
        int prevY = -1;

        // We scale the X distance so it covers the graph width
        // Max distance R is maxRange
        for (int dx = 0; dx < w; dx++) {
            // Map pixel X to distance
            double dist = ((double) dx / w) * maxRange;
            double force = 0;

            // Calculate force based on the selected mode
            switch (mode) {
                // Softening keeps the divisor positive at distance 0, where the first column is
                // sampled.
                case "NEWTON" -> force = G * (testM1 * testM2) / (dist * dist + softening);
                case "INVERSE" -> force = G * (testM1 * testM2) / (dist + softening);
                // Falls linearly from full strength at distance 0 to zero at the range.
                case "LINEAR" -> force = G * (testM1 * testM2) * Math.max(0.0, 1.0 - dist / maxRange);
                case "CUSTOM" -> {
                    Map<String, Double> vars = new HashMap<>();
                    vars.put("G", G);
                    vars.put("mass", testM1);
                    vars.put("M1", testM1);
                    vars.put("M2", testM2);
                    vars.put("distance", dist);
                    vars.put("R", dist);
                    vars.put("softening", softening);
                    // The custom formula sees the same values under several names; negative
                    // results are clamped to zero.
                    force = Math.max(0, GravityFormulaParser.evaluateExpression(GravityConfig.CUSTOM_GRAVITY_FORMULA.get(), vars));
                }
                // Unknown modes plot the Newton curve.
                default -> force = G * (testM1 * testM2) / (dist * dist + softening);
            }

            // Map Y coordinates (0 at bottom, max force at top)
            // Normalized against the force at zero distance.
            double baseForceForNormalization = G * (testM1 * testM2) / softening;
            // Dividing by the Newton force at distance 0 makes NEWTON and INVERSE start at a ratio
            // of 1; the fallback avoids dividing by a non-positive value.
            if (baseForceForNormalization <= 0) baseForceForNormalization = 1.0;

            // The ratio is scaled to h-15 pixels and capped at h-10, keeping the curve below the
            // title. Example with h 100: ratio 1 gives 85 pixels and plots at y+15; ratio 0.5
            // gives 42.5, truncated to 42.
            double yFraction = Math.min(h - 10, (force / baseForceForNormalization) * (h - 15));
            int plotY = y + h - (int) yFraction;
            int plotX = x + dx;

            // The first column only records its point; later columns fill a box from the previous
            // point to the current one, joining the samples into a line.
            if (prevX != -1) {
                // Connect to the previous point
                guiGraphics.fill(prevX, prevY, plotX + 1, plotY + 1, 0xFFFFCC00);
            }
            prevX = plotX;
            prevY = plotY;
        }
    }

    /**
     * Plots gravity mass against raw mass from 0 to 10000 under the current mass mode. Only
     * LINEAR, POWER, SQRT and LOG are computed; CUSTOM and JSON_CURVE keep gravM equal to rawM and
     * draw the linear curve.
     */
    private void renderMassCurveGraph(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Draw panel background and border
        guiGraphics.fill(x, y, x + w, y + h, 0xAA111111);
        guiGraphics.renderOutline(x, y, w, h, 0xFF444444);
        guiGraphics.drawString(this.font, "Gravity Mass vs Raw Mass M(m)", x + 5, y + 5, 0x00FFAA);

        String mode = GravityConfig.MASS_MODE.get().toUpperCase();
        double maxRawMass = 10000.0; // Scale up to 10k kg
        int prevX = -1;
        int prevY = -1;

        for (int dx = 0; dx < w; dx++) {
            double rawM = ((double) dx / w) * maxRawMass;
            double gravM = rawM;

            switch (mode) {
                case "LINEAR" -> gravM = rawM;
                case "POWER" -> gravM = Math.pow(rawM, GravityConfig.MASS_EXPONENT.get());
                case "SQRT" -> gravM = Math.sqrt(rawM);
                // The factor of 100 applies to this graph only; getGravityMass returns the plain
                // logarithm.
                case "LOG" -> gravM = Math.log(Math.max(1.0, rawM)) * 100.0; // scale to visible height
            }

            // Scale Y (normalized against maxRawMass curve)
            double normalizedY = gravM / Math.pow(maxRawMass, 1.15);
            // Every mode is divided by 10000^1.15, about 39811. With h 100, POWER at exponent 1.15
            // nears the full 85 pixels at the right edge, LINEAR ends near 21 pixels and LOG near
            // 2.
            int plotY = y + h - (int) Math.min(h - 10, normalizedY * (h - 15));
            int plotX = x + dx;

            // Joins consecutive samples the same way as the force graph.
            if (prevX != -1) {
                guiGraphics.fill(prevX, prevY, plotX + 1, plotY + 1, 0xFF00FFCC);
            }
            prevX = plotX;
            prevY = plotY;
        }
    }
}

/*
 * Draws client-side gravity debug overlays from ship data that the network layer stores for the
 * client: in-world lines after translucent blocks, and a text panel on the HUD. Both handlers read
 * the same debug list and config flags. The world pass collects crosshairs, range circles and
 * force vectors into one line buffer and draws it in a single call. Every shape is emitted as
 * vertex pairs because the buffer uses line-pair mode.
 */
package com.evmetec.sablegravity.client;

import com.evmetec.sablegravity.GravityConfig;
import com.evmetec.sablegravity.network.GravityNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;

@OnlyIn(Dist.CLIENT)
public class DebugRenderer {

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Runs once per frame at this stage only; every other stage of the event returns
        // immediately.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!GravityConfig.DEBUG.get()) return;

        boolean showVectors = GravityConfig.SHOW_VECTORS.get();
        boolean showSphere = GravityConfig.SHOW_SPHERE.get();
        boolean showCom = GravityConfig.SHOW_COM.get();
        // Returns before touching the pose stack or render state when nothing would be drawn, so
        // no setup needs undoing.
        if (!showVectors && !showSphere && !showCom) return;

        List<GravityNetwork.ShipDebugInfo> debugList = GravityNetwork.ClientDebugStorage.getDebugData();
        if (debugList.isEmpty()) return;

        // Ship positions are in world space; translating by the negative camera position makes
        // them camera-relative, as the pose stack expects.
        Vec3 camPos = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        poseStack.pushPose();
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off so the lines show through blocks; it is turned back on after
        // drawing.
        RenderSystem.disableDepthTest();
        // The lines carry a position and a colour, so they are drawn with that shader.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Tesselator tess = Tesselator.getInstance();
        // DEBUG_LINES joins each consecutive pair of vertices into one segment, so every helper
        // below adds vertices in twos.
        BufferBuilder buffer = tess.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Taken after the translate, so the matrix already includes the camera offset.
        Matrix4f matrix = poseStack.last().pose();

        // The circle radius is the configured range, the same for every ship.
        double gravRange = GravityConfig.GRAVITY_RANGE.get();

        for (GravityNetwork.ShipDebugInfo info : debugList) {
            Vector3d com = info.comWorld;
            
            // 1. Show Center of Mass (Red Cross)
            if (showCom) {
                renderCrosshair(buffer, matrix, com, 0.5f, 1.0f, 0.2f, 0.2f, 1.0f);
            }

            // 2. Show Gravity Range (Blue horizontal circle)
            if (showSphere && info.gravityMass > 0) {
                // Ships with no gravity mass get no range circle.
                renderCircle(buffer, matrix, com, gravRange, 0.2f, 0.6f, 1.0f, 0.3f);
            }

            // 3. Force Vectors (yellow at start, red at end)
            if (showVectors && info.forces != null) {
                // Each vector becomes one segment from its start point to its end point, shaded
                // from yellow to red.
                for (GravityNetwork.DebugVector vec : info.forces) {
                    buffer.addVertex(matrix, (float)vec.start.x, (float)vec.start.y, (float)vec.start.z).setColor(1.0f, 0.8f, 0.0f, 0.9f);
                    buffer.addVertex(matrix, (float)vec.end.x, (float)vec.end.y, (float)vec.end.z).setColor(1.0f, 0.1f, 0.1f, 0.9f);
                }
            }
        }

        // build() gives no mesh when nothing was added, for example when only the range circle is
        // shown and no ship has gravity mass. Nothing is drawn then, and the state is still restored.
        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // State is undone in reverse order of setup, so later render passes see the usual depth
        // and blend state.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * Draws a HUD panel with a header showing the ship count and one line for each of the first
     * five ships.
     */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!GravityConfig.DEBUG.get() || !GravityConfig.SHOW_STATS.get()) return;

        List<GravityNetwork.ShipDebugInfo> debugList = GravityNetwork.ClientDebugStorage.getDebugData();
        if (debugList.isEmpty()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();

        int x = 10;
        int y = 10;
        
        // The section-sign codes colour the heading gold and then reset the colour.
        guiGraphics.drawString(mc.font, "§6[Sable Gravity Stats]§r Ships: " + debugList.size(), x, y, 0xFFFFFF);
        y += 12;

        // Limited to five rows so a long list does not run down the screen; the header still shows
        // the full count.
        for (int i = 0; i < Math.min(5, debugList.size()); i++) {
            GravityNetwork.ShipDebugInfo info = debugList.get(i);
            String str = String.format("Ship #%d | Mass: %.0f kg | GravityMass: %.0f | Forces: %d", 
                    i + 1, info.rawMass, info.gravityMass, info.forces != null ? info.forces.size() : 0);
            guiGraphics.drawString(mc.font, str, x + 5, y, 0xDDDDDD);
            y += 10;
        }
    }

    /**
     * Adds three axis-aligned segments through pos, each 2*size long, so size 0.5 gives segments
     * one block long.
     */
    private static void renderCrosshair(BufferBuilder buffer, Matrix4f matrix, Vector3d pos, float size, float r, float g, float b, float a) {
        float x = (float) pos.x;
        float y = (float) pos.y;
        float z = (float) pos.z;

        buffer.addVertex(matrix, x - size, y, z).setColor(r, g, b, a);
        buffer.addVertex(matrix, x + size, y, z).setColor(r, g, b, a);

        buffer.addVertex(matrix, x, y - size, z).setColor(r, g, b, a);
        buffer.addVertex(matrix, x, y + size, z).setColor(r, g, b, a);

        buffer.addVertex(matrix, x, y, z - size).setColor(r, g, b, a);
        buffer.addVertex(matrix, x, y, z + size).setColor(r, g, b, a);
    }

    /**
     * Approximates a horizontal circle with straight chords, adding 64 vertices in all.
     */
    private static void renderCircle(BufferBuilder buffer, Matrix4f matrix, Vector3d center, double radius, float r, float g, float b, float a) {
        int segments = 32;
        // With 32 segments the step is about 0.196 radians; the last chord ends at 2π, which
        // closes the loop at the first point.
        double step = (2.0 * Math.PI) / segments;
        
        for (int i = 0; i < segments; i++) {
            double angle1 = i * step;
            double angle2 = (i + 1) * step;
            
            // The circle lies in the X-Z plane, so every vertex keeps the centre's y.
            float x1 = (float) (center.x + radius * Math.cos(angle1));
            float z1 = (float) (center.z + radius * Math.sin(angle1));
            
            float x2 = (float) (center.x + radius * Math.cos(angle2));
            float z2 = (float) (center.z + radius * Math.sin(angle2));
            
            buffer.addVertex(matrix, x1, (float)center.y, z1).setColor(r, g, b, a);
            buffer.addVertex(matrix, x2, (float)center.y, z2).setColor(r, g, b, a);
        }
    }
}

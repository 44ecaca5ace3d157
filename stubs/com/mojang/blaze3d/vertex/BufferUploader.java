// Stand-in for Minecraft's BufferUploader (stubs/): keeps the last mesh drawn, and the shader it was drawn with,
// instead of sending it to a GPU.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    private static MeshData lastDrawn;
    private static ShaderInstance lastShader;

    public static void drawWithShader(MeshData mesh) {
        lastDrawn = mesh;
        lastShader = RenderSystem.getShader();
    }

    public static MeshData getLastDrawn() {
        return lastDrawn;
    }

    public static ShaderInstance getLastShader() {
        return lastShader;
    }
}

// Stand-in for Minecraft's BufferUploader (stubs/): keeps the last mesh drawn instead of sending it to a GPU.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static MeshData lastDrawn;

    public static void drawWithShader(MeshData mesh) {
        lastDrawn = mesh;
    }

    public static MeshData getLastDrawn() {
        return lastDrawn;
    }
}

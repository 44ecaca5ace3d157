// Stand-in for Minecraft's VertexFormat (stubs/).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        DEBUG_LINES
    }
}

// Stand-in for Minecraft's DefaultVertexFormat (stubs/).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}

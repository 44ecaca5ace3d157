// Stand-in for Minecraft's BufferBuilder (stubs/): keeps the vertices added, transformed by the given matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private final List<float[]> vertices = new ArrayList<>();

    BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        // A vertex given no colour stays opaque white in this stub, whereas Minecraft's builder
        // throws when a vertex is missing an element of its format.
        vertices.add(new float[]{p.x, p.y, p.z, 1f, 1f, 1f, 1f});
        return this;
    }

    public BufferBuilder setColor(float r, float g, float b, float a) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[3] = r;
        vertex[4] = g;
        vertex[5] = b;
        vertex[6] = a;
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        if (vertices.isEmpty()) return null;
        return new MeshData(mode, List.copyOf(vertices));
    }
}

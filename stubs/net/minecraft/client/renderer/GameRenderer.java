// Stand-in for Minecraft's GameRenderer (stubs/): holds the main camera and the position-colour shader; it draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}

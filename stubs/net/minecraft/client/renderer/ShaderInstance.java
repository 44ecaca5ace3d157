// Stand-in for Minecraft's ShaderInstance (stubs/): one shader program, known by identity; there is no GPU to run it.
package net.minecraft.client.renderer;

public class ShaderInstance {
}

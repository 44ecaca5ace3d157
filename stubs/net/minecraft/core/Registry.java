// Stand-in for Minecraft's Registry (stubs/): only names a registry's type in its key.
package net.minecraft.core;

public interface Registry<T> {
}

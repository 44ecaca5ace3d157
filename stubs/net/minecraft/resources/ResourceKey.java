// Stand-in for Minecraft's ResourceKey (stubs/): a typed name.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}

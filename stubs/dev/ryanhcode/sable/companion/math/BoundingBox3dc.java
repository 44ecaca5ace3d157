// Stand-in for Sable's BoundingBox3dc (stubs/): a read-only axis-aligned box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    double minX();

    double minY();

    double minZ();

    double maxX();

    double maxY();

    double maxZ();

    default boolean intersects(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return minX() <= maxX && maxX() >= minX && minY() <= maxY && maxY() >= minY && minZ() <= maxZ && maxZ() >= minZ;
    }
}

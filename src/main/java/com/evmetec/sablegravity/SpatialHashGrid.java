/*
 * Buckets server sublevels by the grid cell of a position, so nearby ones can be found without
 * comparing every pair. Callers clear the grid, insert each sublevel with its position, and then
 * query by point and radius. Results are candidates from whole cells and are not filtered by exact
 * distance.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Vector3dc;

/**
 * Spatial Hash Grid for optimizing proximity calculations.
 */
public class SpatialHashGrid {

    private final double cellSize;
    private final Map<Long, List<ServerSubLevel>> grid = new HashMap<>();

    public SpatialHashGrid(double cellSize) {
        // Non-positive sizes fall back to 64, so toGridCoord never divides by zero or flips the
        // sign of coordinates.
        this.cellSize = cellSize > 0 ? cellSize : 64.0;
    }

    public void clear() {
        grid.clear();
    }

    /**
     * Combines cell coordinates into a key; cell (1, 2, 3) gives 507473. Distinct cells can
     * produce the same key, so one bucket may hold sublevels from several cells.
     */
    private long hash(int x, int y, int z) {
        long hash = 17;
        hash = hash * 31 + x;
        hash = hash * 31 + y;
        hash = hash * 31 + z;
        return hash;
    }

    private int toGridCoord(double pos) {
        // Floor rather than a cast, so negative positions round down: with size 64, -0.5 maps to
        // cell -1 and 0.5 maps to cell 0.
        return (int) Math.floor(pos / cellSize);
    }

    public void insert(ServerSubLevel subLevel, Vector3dc pos) {
        if (subLevel == null || pos == null) return;
        
        int gx = toGridCoord(pos.x());
        int gy = toGridCoord(pos.y());
        int gz = toGridCoord(pos.z());
        long key = hash(gx, gy, gz);
        
        // Inserting the same sublevel twice stores both entries; queries drop the duplicate
        // through the set.
        grid.computeIfAbsent(key, k -> new ArrayList<>()).add(subLevel);
    }

    /**
     * Scans every cell touched by the cube around pos; with size 64, x 100 and radius 30, the x
     * range is cells 1 to 2. A negative radius gives an empty range and an empty result.
     */
    public Set<ServerSubLevel> getNeighbors(Vector3dc pos, double radius) {
        Set<ServerSubLevel> neighbors = new HashSet<>();
        if (pos == null) return neighbors;

        int minX = toGridCoord(pos.x() - radius);
        int maxX = toGridCoord(pos.x() + radius);
        int minY = toGridCoord(pos.y() - radius);
        int maxY = toGridCoord(pos.y() + radius);
        int minZ = toGridCoord(pos.z() - radius);
        int maxZ = toGridCoord(pos.z() + radius);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    long key = hash(x, y, z);
                    List<ServerSubLevel> cell = grid.get(key);
                    if (cell != null) {
                        neighbors.addAll(cell);
                    }
                }
            }
        }
        return neighbors;
    }
}

/*
 * Keeps one mass record per sub-level in a static concurrent map keyed by the sub-level's unique
 * id, and all callers share that map. getOrCompute returns the stored record while the tracker's
 * raw mass stays within 1e-4 of it, and rebuilds the record otherwise. invalidate or clear drop
 * entries.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Cached mass-data container per sub-level.
 * Recomputes the entry when the raw mass changes.
 */
public class GravityCache {

    /**
     * A snapshot of a sub-level's raw mass, derived gravity mass and local center of mass; its
     * fields are final, so any change needs a new record.
     */
    public static class CachedMassData {
        public final double rawMass;
        public final double gravityMass;
        public final Vector3d localCenterOfMass; // Copy of center of mass
        public final long lastUpdatedTime;

        public CachedMassData(double rawMass, double gravityMass, Vector3dc com) {
            this.rawMass = rawMass;
            this.gravityMass = gravityMass;
            // Copied so that later changes to the tracker's vector do not move the stored center.
            this.localCenterOfMass = new Vector3d(com);
            this.lastUpdatedTime = System.currentTimeMillis();
        }
    }

    private static final Map<UUID, CachedMassData> cache = new ConcurrentHashMap<>();

    public static CachedMassData getOrCompute(ServerSubLevel level) {
        if (level == null || level.isRemoved()) {
            return null;
        }

        UUID id = level.getUniqueId();
        CachedMassData cached = cache.get(id);

        MassData mt = level.getMassTracker();
        if (mt == null) {
            // Without a tracker, nothing is cached or returned for this id.
            return null;
        }

        double currentRawMass = mt.getMass();

        // Recompute when there is no entry or the raw mass has changed
        if (cached == null || Math.abs(cached.rawMass - currentRawMass) > 1e-4) {
            // Gravity mass is recomputed only here, so it follows config changes only after raw
            // mass shifts or the entry is dropped.
            double gravityMass = ShipMassProvider.getGravityMass(level);
            Vector3dc com = mt.getCenterOfMass();
            // A missing center of mass is stored as the local origin.
            cached = new CachedMassData(currentRawMass, gravityMass, com != null ? com : new Vector3d());
            cache.put(id, cached);
        }

        return cached;
    }

    public static void invalidate(UUID id) {
        if (id != null) {
            cache.remove(id);
        }
    }

    public static void clear() {
        cache.clear();
    }
}

/*
 * Describes one gravity source: the sub-level, its world center of mass, its gravity mass and its
 * raw mass. isValidSource decides whether the source may pull, following the configured source
 * mode. GravityCalculator reads the same getters and skips any field whose source is the target
 * itself.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import org.joml.Vector3d;

public class GravityField {
    private final ServerSubLevel sourceSubLevel;
    private final Vector3d centerOfMassWorld;
    private final double gravityMass;
    private final double rawMass;

    public GravityField(ServerSubLevel sourceSubLevel, Vector3d centerOfMassWorld, double gravityMass, double rawMass) {
        this.sourceSubLevel = sourceSubLevel;
        // Kept as the same object and returned by the getter, so a change through either reference
        // shows in both.
        this.centerOfMassWorld = centerOfMassWorld;
        this.gravityMass = gravityMass;
        this.rawMass = rawMass;
    }

    public ServerSubLevel getSourceSubLevel() {
        return sourceSubLevel;
    }

    public Vector3d getCenterOfMassWorld() {
        return centerOfMassWorld;
    }

    public double getGravityMass() {
        return gravityMass;
    }

    public double getRawMass() {
        return rawMass;
    }

    public boolean isValidSource() {
        // Removed, null or zero-mass sources are rejected before any mode is checked.
        if (sourceSubLevel == null || sourceSubLevel.isRemoved() || gravityMass <= 0) {
            return false;
        }

        String mode = GravityConfig.SOURCE_MODE.get().toUpperCase();
        switch (mode) {
            case "LARGE_ONLY":
                double threshold = GravityConfig.MIN_MASS_THRESHOLD.get();
                // Written as not-less-than, so a raw mass equal to the threshold counts as large.
                return !(rawMass < threshold);
            case "TAGGED":
                List<? extends String> tagged = GravityConfig.TAGGED_LIST.get();
                return matchesAnyTag(tagged);
            case "BLACKLIST":
                List<? extends String> blacklisted = GravityConfig.BLACKLISTED_TAGS.get();
                return !matchesAnyTag(blacklisted);
            case "ALL":
            default:
                return true;
        }
    }

    private boolean matchesAnyTag(List<? extends String> tags) {
        if (tags == null || tags.isEmpty()) {
            return false;
        }
        // Match tag to sublevel name
        String name = sourceSubLevel.getName();
        // A sub-level with no name matches no tag, so it fails TAGGED and passes BLACKLIST.
        if (name != null) {
            for (String tag : tags) {
                // Both sides are lower-cased and compared by substring, so a tag of planet matches
                // a name containing Planet.
                if (name.toLowerCase().contains(tag.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }
}

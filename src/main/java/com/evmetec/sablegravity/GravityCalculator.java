package com.evmetec.sablegravity;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class GravityCalculator {
    // Scale applied to the contact hold force
    private static final double CONTACT_STICK_SCALE = 0.15;

    public static class ForceResult {
        public final Vector3d forceVectorWorld;
        public final Vector3d applicationPointWorld;
        public final Vector3d applicationPointLocal;

        public ForceResult(Vector3d forceVectorWorld, Vector3d applicationPointWorld, Vector3d applicationPointLocal) {
            this.forceVectorWorld = forceVectorWorld;
            this.applicationPointWorld = applicationPointWorld;
            this.applicationPointLocal = applicationPointLocal;
        }
    }

    /**
     * Compute gravitational forces exerted by given gravity field on the target ship.
     * Applies peak force ceilings and optional proxy torque.
     */
    public static List<ForceResult> calculateGravitationalForces(
            GravityField field,
            ServerSubLevel targetShip,
            Vector3d shipCenterOfMassWorld,
            double targetMass,
            double inertialMass
    ) {
        // Always returns a list, never null. It is empty when nothing applies.
        List<ForceResult> results = new ArrayList<>();

        if (field == null || targetShip == null) {
            return results;
        }

        // Prevent self-gravity (ship pulling itself)
        if (field.getSourceSubLevel() == targetShip) {
            return results;
        }

        Vector3d sourceCenterOfMassWorld = field.getCenterOfMassWorld();
        double sourceGravityMass = field.getGravityMass();

        // Compute distance from target center of mass to source center of mass in world space
        Vector3d direction = new Vector3d(sourceCenterOfMassWorld).sub(shipCenterOfMassWorld);
        double rawDistance = direction.length();

        double maxRange = GravityConfig.GRAVITY_RANGE.get();
        // The range test uses the ship's center of mass. Offset proxy points may lie slightly
        // beyond range, where the taper factor is clamped to zero.
        if (rawDistance > maxRange) {
            return results; // Out of range
        }

        boolean applyTorque = GravityConfig.ENABLE_TORQUE.get();
        Pose3dc pose = targetShip.logicalPose();
        BoundingBox3dc bounds = targetShip.boundingBox();
        Vector3dc localCOM = targetShip.getMassTracker() != null ? targetShip.getMassTracker().getCenterOfMass() : new Vector3d();

        // List of application points (local space coordinates)
        List<Vector3d> applicationPointsLocal = new ArrayList<>();
        if (applyTorque && bounds != null && pose != null) {
            // Apply on three orthogonal axes offset proxies from local COM to generate dynamic torque
            double xExtent = Math.max(0.5, (bounds.maxX() - bounds.minX()) * 0.4);
            double yExtent = Math.max(0.5, (bounds.maxY() - bounds.minY()) * 0.4);
            double zExtent = Math.max(0.5, (bounds.maxZ() - bounds.minZ()) * 0.4);

            applicationPointsLocal.add(new Vector3d(localCOM).add(xExtent, 0, 0));
            applicationPointsLocal.add(new Vector3d(localCOM).add(-xExtent, 0, 0));
            applicationPointsLocal.add(new Vector3d(localCOM).add(0, yExtent, 0));
            applicationPointsLocal.add(new Vector3d(localCOM).add(0, -yExtent, 0));
            applicationPointsLocal.add(new Vector3d(localCOM).add(0, 0, zExtent));
            applicationPointsLocal.add(new Vector3d(localCOM).add(0, 0, -zExtent));
        } else {
            // Apply only on center of mass if torque is disabled or unavailable
            applicationPointsLocal.add(new Vector3d(localCOM));
        }

        // Full magnitude split across application points to prevent double-counting forces when torque is active
        int numPoints = applicationPointsLocal.size();
        // numPoints is 1 or 6, never 0. For NEWTON, INVERSE and LINEAR the force is linear in the
        // target mass, so six equal-distance proxies sum to the single-point force. CUSTOM
        // formulas need not be linear.
        double pointForceFraction = targetMass / numPoints;
        double pointInertialMassFraction = inertialMass / numPoints;

        for (Vector3d localPoint : applicationPointsLocal) {
            // Transform proxy local coordinate to global world space
            Vector3d pointWorld = new Vector3d();
            if (pose != null) {
                pose.transformPosition(localPoint, pointWorld);
            } else {
                // Without a pose, every point collapses onto the world center of mass.
                pointWorld.set(shipCenterOfMassWorld);
            }

            // Direction from this proxy application point to the gravity source center of mass
            Vector3d pointToSourceDir = new Vector3d(sourceCenterOfMassWorld).sub(pointWorld);
            double dist = pointToSourceDir.length();

            // Clamp to the configured minimum distance
            double effectiveDist = Math.max(dist, GravityConfig.MIN_DISTANCE.get());

            if (dist > 1e-6) {
                pointToSourceDir.mul(1.0 / dist); // Normalize direction
            } else {
                // A point exactly on the source gets an arbitrary +Y direction. MIN_DISTANCE still
                // bounds its magnitude.
                pointToSourceDir.set(0.0, 1.0, 0.0);
            }

            // Compute gravitational force magnitude
            double forceMagnitude = computeForceMagnitude(sourceGravityMass, pointForceFraction, effectiveDist, maxRange);

            // Apply smooth tapering between falloffStart and the maximum range
            double falloffStart = GravityConfig.GRAVITY_FALLOFF_START.get();
            // The taper is linear. With range 512 and start 450, a point at 481 keeps (512-481)/62
            // = 0.5 of its force. If the start is at or past the range, no taper ever applies.
            if (dist > falloffStart) {
                forceMagnitude *= Math.max(0.0, (maxRange - dist) / (maxRange - falloffStart));
            }

            // Clamp peak force to MAX_ACCELERATION
            double maxAccelLimit = GravityConfig.MAX_ACCELERATION.get();

            // The cap is per point, so the total stays within MAX_ACCELERATION times inertial
            // mass. For example, 600 inertial mass over 6 points caps each at 100 * 20 = 2000. No
            // cap applies when inertial mass is zero or negative.
            if (pointInertialMassFraction > 0.0) {
                double forceLimit = pointInertialMassFraction * maxAccelLimit;
                if (forceMagnitude > forceLimit) {
                    forceMagnitude = forceLimit;
                }
            }

            // Compute force vector in world-space
            Vector3d forceVec = new Vector3d(pointToSourceDir).mul(forceMagnitude);
            results.add(new ForceResult(forceVec, pointWorld, localPoint));
        }

        return results;
    }

    /**
     * Calculates the contact hold force at minimum distance, scaled by CONTACT_STICK_SCALE.
     */
    public static double computeContactHoldForce(double m1, double m2) {
        // Uses the fixed MIN_DISTANCE rather than the actual separation, so the result depends
        // only on the two masses and config.
        double baseForce = computeForceMagnitude(m1, m2, GravityConfig.MIN_DISTANCE.get(), GravityConfig.GRAVITY_RANGE.get());
        return baseForce * CONTACT_STICK_SCALE;
    }

    /**
     * Mode and constants are read on every call. With NEWTON defaults, m1 1000, m2 100 and
     * distance 4 give 0.02 * 100000 / (16 + 16) = 62.5.
     */
    private static double computeForceMagnitude(double m1, double m2, double distance, double range) {
        double G = GravityConfig.GRAVITY_CONSTANT.get();
        double softening = GravityConfig.SOFTENING.get();
        // Upper-casing makes the mode case-insensitive. Any unrecognised value falls through to
        // NEWTON.
        String mode = GravityConfig.GRAVITY_MODE.get().toUpperCase();
        double multiplier = GravityConfig.GRAVITY_MULTIPLIER.get();

        double baseForce = 0.0;

        switch (mode) {
            case "INVERSE":
                baseForce = G * (m1 * m2) / (distance + softening);
                break;
            case "LINEAR":
                // Ignores softening and reaches zero at the range limit.
                double linearTerm = Math.max(0.0, 1.0 - (distance / range));
                baseForce = G * (m1 * m2) * linearTerm;
                break;
            case "CUSTOM":
                Map<String, Double> variables = new HashMap<>();
                variables.put("G", G);
                // "mass" and "M1" both hold the source mass, and "R" equals "distance".
                variables.put("mass", m1); // Expose source mass to formula as "mass"
                variables.put("M1", m1);
                variables.put("M2", m2);
                variables.put("distance", distance);
                variables.put("R", distance);
                variables.put("softening", softening);
                
                String formula = GravityConfig.CUSTOM_GRAVITY_FORMULA.get();
                // Negative formula results become zero, so a custom formula cannot push targets
                // away.
                baseForce = Math.max(0.0, GravityFormulaParser.evaluateExpression(formula, variables));
                break;
            case "NEWTON":
            default:
                // F = G * M1 * M2 / (R^2 + softening)
                baseForce = G * (m1 * m2) / (distance * distance + softening);
                break;
        }

        return baseForce * multiplier;
    }
}

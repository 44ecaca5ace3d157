/*
 * Reads mass, centre of mass and velocity from a Sable server sublevel for the gravity code.
 * getGravityMass turns raw mass into the mass used for attraction, following the configured mass
 * mode, and keeps a parsed JSON curve in static state shared by all callers. The other two methods
 * return new vectors, so callers may modify them.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector3d;

/**
 * Provides physical data from Sable ships (mass, center of mass, velocities)
 */
public class ShipMassProvider {

    /**
     * Holds the last parsed curve; cachedJsonCurve records the config text it came from, so the
     * curve is parsed again only when that text changes.
     */
    private static final GravityFormulaParser jsonCurveParser = new GravityFormulaParser();
    private static String cachedJsonCurve = "";

    /**
     * Returns the calculated gravity mass (transformed according to settings)
     */
    public static double getGravityMass(ServerSubLevel subLevel) {
        // Missing or removed sublevels contribute no mass.
        if (subLevel == null || subLevel.isRemoved()) {
            return 0.0;
        }
        MassData massData = subLevel.getMassTracker();
        if (massData == null) return 0.0;
        double rawMass = massData.getMass();
        // Zero or negative raw mass returns 0 before any mode is applied, so POWER, SQRT and LOG
        // only ever see positive input.
        if (rawMass <= 0.0) return 0.0;

        // Upper-casing makes mode names case-insensitive; unknown names fall to the default and
        // use raw mass unchanged. Example: POWER with mass 1000 and exponent 0.5 gives about 31.6.
        String mode = GravityConfig.MASS_MODE.get().toUpperCase();
        return switch (mode) {
            case "POWER" -> Math.pow(rawMass, GravityConfig.MASS_EXPONENT.get());
            case "SQRT" -> Math.sqrt(rawMass);
            // Masses below 1 are raised to 1 and so yield 0 rather than a negative value; mass
            // 1000 gives about 6.91.
            case "LOG" -> Math.log(Math.max(1.0, rawMass));
            case "CUSTOM" -> {
                Map<String, Double> vars = new HashMap<>();
                vars.put("mass", rawMass);
                vars.put("M", rawMass);
                double val = GravityFormulaParser.evaluateExpression(GravityConfig.CUSTOM_MASS_FORMULA.get(), vars);
                // Negative formula results are clamped to zero.
                yield Math.max(0.0, val);
            }
            case "JSON_CURVE" -> {
                String curveStr = GravityConfig.JSON_MASS_CURVE.get();
                // Both fields are static, so every sublevel shares one parsed curve.
                if (!curveStr.equals(cachedJsonCurve)) {
                    cachedJsonCurve = curveStr;
                    jsonCurveParser.parseJsonCurve(curveStr);
                }
                yield jsonCurveParser.evaluateCurve(rawMass);
            }
            case "LINEAR" -> rawMass;
            default -> rawMass;
        };
    }

    /**
     * Returns the world-space Center of Mass coordinate of a ship
     */
    public static Vector3d getWorldCenterOfMass(ServerSubLevel subLevel) {
        Vector3d result = new Vector3d();
        if (subLevel == null) return result;

        Pose3dc pose = subLevel.logicalPose();
        MassData massData = subLevel.getMassTracker();
        
        // With mass data, the local centre of mass is moved into world space through the pose;
        // without it, the pose origin is used, and with no pose the zero vector is returned.
        if (pose != null && massData != null) {
            pose.transformPosition(massData.getCenterOfMass(), result);
        } else if (pose != null) {
            result.set(pose.position());
        }
        return result;
    }

    /**
     * Returns the linear velocity of the ship
     */
    public static Vector3d getLinearVelocity(ServerSubLevel subLevel) {
        if (subLevel != null && subLevel.latestLinearVelocity != null) {
            // Copied, so callers cannot alter the sublevel's stored velocity.
            return new Vector3d(subLevel.latestLinearVelocity);
        }
        return new Vector3d(0, 0, 0);
    }
}

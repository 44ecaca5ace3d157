package com.evmetec.sablegravity.gyro;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Static helpers for gyroscopes: the facing-plus-bearing orientation, and a PD torque. Every
 * method returns a new vector or quaternion.
 */
public class BearingTransformResolver {

    /**
     * Calculates a combined relative orientation quaternion based on block orientation,
     * and any intermediate attached bearings
     */
    public static Quaterniond resolveRelativeOrientation(Level level, BlockPos gyroPos,
                                                          Direction gyroFacing,
                                                          ServerSubLevel subLevel) {
        Quaterniond net = new Quaterniond();

        // A null facing leaves the identity rotation. Example: EAST gives -90 degrees about Y.
        if (gyroFacing != null) {
            switch (gyroFacing) {
                case NORTH -> net.identity();
                case SOUTH -> net.rotationY(Math.PI);
                case EAST  -> net.rotationY(-Math.PI / 2.0);
                case WEST  -> net.rotationY(Math.PI / 2.0);
                case UP    -> net.rotationX(-Math.PI / 2.0);
                case DOWN  -> net.rotationX(Math.PI / 2.0);
            }
        }

        // Without a level or position, only the facing rotation is returned and no neighbours are
        // checked.
        if (level == null || gyroPos == null) {
            return net;
        }

        // Neighbours are scanned in Direction.values() order. Only the first with an angle above
        // 0.0001 rad is applied, and any later bearings are ignored.
        for (Direction dir : Direction.values()) {
            BlockPos adjPos = gyroPos.relative(dir);
            var adjBE = level.getBlockEntity(adjPos);
            if (adjBE == null) continue;

            double angleRad = extractBearingAngle(adjBE);
            if (Math.abs(angleRad) > 0.0001) {
                // The axis is the unit step toward that neighbour, so the rotation turns about the
                // line from the gyro to the bearing.
                Vector3d axis = new Vector3d(dir.getStepX(), dir.getStepY(), dir.getStepZ());
                Quaterniond compensation = new Quaterniond().rotationAxis(angleRad, axis.x, axis.y, axis.z);
                // This stores compensation * net, so a vector gets the facing rotation first and
                // then the bearing rotation.
                compensation.mul(net, net);
                break;
            }
        }

        return net;
    }

    /**
     * Reflects into a bearing BlockEntity and pulls its runtime angle if it exposes one.
     */
    private static double extractBearingAngle(BlockEntity be) {
        // Returns radians. It returns 0 for names that don't match, missing methods, non-number
        // results or any reflection failure. Both methods are called with partial tick 0.
        if (be == null) return 0.0;
        try {
            Class<?> clazz = be.getClass();
            String className = clazz.getName().toLowerCase();

            // Only inspect block entities that look like rotating mounts
            if (!(className.contains("bearing") || className.contains("joint") || className.contains("turret"))) {
                return 0.0;
            }

            try {
                java.lang.reflect.Method angleMethod = clazz.getMethod("getAngle", float.class);
                Object result = angleMethod.invoke(be, 0.0f);
                if (result instanceof Number num) {
                    // The angle is read in degrees, e.g. 90 becomes PI/2.
                    return Math.toRadians(num.doubleValue());
                }
                // If getAngle exists but returns a non-number, getInterpolatedAngle is not tried.
                return 0.0;
            } catch (NoSuchMethodException ignored) {
                // fall back to the interpolated angle below
            }

            try {
                java.lang.reflect.Method interpMethod = clazz.getMethod("getInterpolatedAngle", float.class);
                Object result = interpMethod.invoke(be, 0.0f);
                if (result instanceof Number num) {
                    return Math.toRadians(num.doubleValue());
                }
            } catch (Exception ignored) {}

            return 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Rotates a local gyro torque by the given orientation chain.
     */
    public static Vector3d transformGyroTorqueToShipFrame(Vector3dc localTorque,
                                                           Quaterniond totalChain) {
        Vector3d result = new Vector3d();
        // A null torque or chain gives a zero vector.
        if (localTorque == null || totalChain == null) {
            return result;
        }
        totalChain.transform(localTorque, result);
        return result;
    }

    /**
     * Calculates a damping/stabilization torque vector that the gyroscope (or flywheel system)
     * should apply to hold a desired orientation.
     */
    public static Vector3d calculatePDWorldTorque(Pose3dc subLevelPose,
                                                   Vector3dc angularVelocity,
                                                   double targetPitch,     // radians, about X
                                                   double targetRoll,      // radians, about Z
                                                   double targetYawRate,   // about Y
                                                   double Kp,              // stiffness for pitch/roll
                                                   double Kd,              // global damping
                                                   double maxTorque) {     // safety clamp
        // Pitch and roll are driven by Kp times the angle error. Yaw takes the target rate
        // directly, with no error term. Kd damping acts on all three ship-frame axes.
        Vector3d result = new Vector3d();
        if (subLevelPose == null) return result;

        // Current orientation -> Euler (XYZ)
        var poseRot = subLevelPose.orientation();
        Quaterniond currentRot = new Quaterniond(poseRot.x(), poseRot.y(), poseRot.z(), poseRot.w());
        Vector3d currentEuler = new Vector3d();
        // Euler x is used as pitch and z as roll below. Euler y is not used.
        currentRot.getEulerAnglesXYZ(currentEuler);

        // Errors
        double pitchError = targetPitch - currentEuler.x;
        double rollError  = targetRoll  - currentEuler.z;
        Vector3d desired = new Vector3d(
            Kp * pitchError,
            targetYawRate,  // Y-axis uses angular rate, not angle
            Kp * rollError
        );

        // Damping against current angular vel (transform to ship frame if available)
        if (angularVelocity != null) {
            Vector3d angVelShipFrame = new Vector3d();
            // World angular velocity is moved into the ship frame so it can be subtracted from the
            // ship-frame desired torque.
            currentRot.transformInverse(angularVelocity, angVelShipFrame);
            desired.sub(angVelShipFrame.mul(Kd));
        }

        // Clamp magnitude
        if (desired.length() > maxTorque) {
            desired.normalize().mul(maxTorque);
        }

        // Rotate into world frame
        currentRot.transform(desired, result);
        return result;
    }
}

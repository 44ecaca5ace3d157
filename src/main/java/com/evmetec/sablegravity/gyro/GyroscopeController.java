/*
 * Runs stabilisation for one sub-level. It keeps the gyros registered to that sub-level, and on
 * each tick it blends the setpoints of the powered ones into authority-weighted averages. Each
 * gyro's setpoint vector is first rotated by its bearing orientation. The averages go to
 * calculatePDWorldTorque, and the resulting world-frame torque is applied through PhysicsBridge.
 */
package com.evmetec.sablegravity.gyro;

import com.evmetec.sablegravity.PhysicsBridge;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class GyroscopeController {

    private final ServerSubLevel subLevel;
    /**
     * Entries are unique because registerGyro checks contains first. tick prunes null or removed
     * entries in place.
     */
    private final List<GyroscopeBlockEntity> registeredGyros = new ArrayList<>();

    public GyroscopeController(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public void registerGyro(GyroscopeBlockEntity gyro) {
        if (gyro != null && !registeredGyros.contains(gyro)) {
            registeredGyros.add(gyro);
        }
    }

    public void unregisterGyro(GyroscopeBlockEntity gyro) {
        registeredGyros.remove(gyro);
    }

    public void tick(double tickDelta, RigidBodyHandle handle) {
        if (subLevel == null || subLevel.isRemoved()) return;
        if (handle == null || !handle.isValid()) return;
        if (registeredGyros.isEmpty()) return;

        double totalAuthority = 0.0;
        double totalTargetPitch = 0.0;
        double totalTargetRoll = 0.0;
        double totalTargetYawRate = 0.0;
        double totalDamping = 0.0;
        int poweredCount = 0;

        // Iterating from the end means remove(i) shifts only entries that have already been
        // visited.
        for (int i = registeredGyros.size() - 1; i >= 0; i--) {
            GyroscopeBlockEntity gyro = registeredGyros.get(i);

            if (gyro == null || gyro.isRemoved() || !gyro.isPowered()) {
                if (gyro == null || gyro.isRemoved()) {
                    registeredGyros.remove(i);
                }
                continue;
            }

            double authority = gyro.getGyroAuthority();
            totalAuthority += authority;

            Quaterniond bearingTransform = gyro.isBearingCompensated()
                ? gyro.getRelativeOrientation()
                : new Quaterniond();

            // Packing (pitch, yawRate, roll) into x, y, z lets one quaternion carry them into the
            // ship frame. For an EAST facing, rotationY(-π/2) maps (p, y, r) to (-r, y, p), so a
            // pitch of 0.1 becomes a roll of 0.1.
            Vector3d localTarget = new Vector3d(
                gyro.getTargetPitch(),
                gyro.getTargetYawRate(),
                gyro.getTargetRoll()
            );

            Vector3d shipFrameTarget = new Vector3d();
            bearingTransform.transform(localTarget, shipFrameTarget);

            // Every term is weighted by authority and later divided by the total. Two gyros with
            // pitch 0.2 at authority 5000 and pitch 0 at authority 15000 give 1000 / 20000 = 0.05.
            totalTargetPitch += shipFrameTarget.x * authority;
            totalTargetYawRate += shipFrameTarget.y * authority;
            totalTargetRoll += shipFrameTarget.z * authority;
            totalDamping += gyro.getDampingRatio() * authority;

            poweredCount++;
        }

        // This exit also prevents division by zero when every powered gyro has zero authority.
        if (poweredCount == 0 || totalAuthority <= 0.0) return;

        // Authority-weighted averages of all powered gyros
        double targetPitch = totalTargetPitch / totalAuthority;
        double targetYawRate = totalTargetYawRate / totalAuthority;
        double targetRoll = totalTargetRoll / totalAuthority;
        double finalDamping = totalDamping / totalAuthority;

        Pose3d subLevelPose = subLevel.logicalPose();
        if (subLevelPose == null) return;

        Vector3d currentAngularVelocity = new Vector3d(handle.getAngularVelocity());

        // The gains scale with total authority. One default gyro (5000, damping ratio 0.8) gives
        // Kp 250, Kd 5000*0.01*0.8 = 40, and a clamp of 10000.
        double stiffness = totalAuthority * 0.05;
        double authorityDampingFactor = 0.01;
        double clampAuthorityMult = 2.0;

        Vector3d torqueWorld = BearingTransformResolver.calculatePDWorldTorque(
            subLevelPose,
            currentAngularVelocity,
            targetPitch,
            targetRoll,
            targetYawRate,
            stiffness,
            totalAuthority * authorityDampingFactor * finalDamping,
            totalAuthority * clampAuthorityMult
        );

        // Torques whose squared length is at most 1e-6, that is a magnitude up to 0.001, are not
        // applied.
        if (torqueWorld.lengthSquared() > 1e-6) {
            PhysicsBridge.applyTorqueImpulse(subLevel, torqueWorld);
        }
    }
}

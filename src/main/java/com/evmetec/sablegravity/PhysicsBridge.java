/*
 * Converts world-space vectors into the body frame of a ServerSubLevel and hands them to Sable.
 * Each method drops a null or removed target, a null vector, or a vector whose squared length is
 * below 1e-8 (length under 1e-4). The vector is rotated through the inverse of the logical pose,
 * and exceptions are swallowed so a failing body does not stop the caller's loop. Gravity is
 * queued in the GRAVITY force group, with a point impulse as fallback, while damping and torque go
 * directly through the rigid body handle.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * 物理桥接 — 引力计算结果应用到 Sable 物理系统
 *
 * 注意: 该模块仅在服务端执行（物理计算仅服务端）
 */
public class PhysicsBridge {

    /**
     * 将引力作用应用到指定天体
     *
     * @param target          目标天体
     * @param applicationPoint 作用点的本体坐标
     * @param force           作用向量（世界空间）
     */
    public static void applyGravityForce(ServerSubLevel target,
                                          Vector3dc applicationPoint,
                                          Vector3dc force) {
        if (target == null || target.isRemoved() || force == null) return;
        
        // 跳过过小的力
        if (force.lengthSquared() < 1e-8) return;

        try {
            Pose3dc pose = target.logicalPose();
            Vector3d localForce = new Vector3d();
            if (pose != null) {
                // Transformed as a normal, so the vector is treated as a direction rather than a
                // point and the body's position does not change it.
                pose.transformNormalInverse(force, localForce);
            } else {
                // Without a pose, the world vector is used as the body-space vector.
                localForce.set(force);
            }

            // 尝试使用队列力组 (GRAVITY 类型力)
            QueuedForceGroup queuedGroup = target.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get());

            if (queuedGroup != null) {
                // The force group is used whenever one is returned; the rigid body handle is only
                // the fallback.
                queuedGroup.applyAndRecordPointForce(applicationPoint, localForce);
            } else {
                // 无法获取力组则使用直接刚体句柄
                RigidBodyHandle handle = RigidBodyHandle.of(target);
                if (handle != null && handle.isValid()) {
                    // The fallback applies the same vector as an impulse at the same body-space
                    // point.
                    handle.applyImpulseAtPoint(applicationPoint, localForce);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * 施加轨道稳定阻尼力
     */
    public static void applyOrbitalDamping(ServerSubLevel target, Vector3dc dampingForce) {
        if (target == null || target.isRemoved() || dampingForce == null) return;
        
        // 跳过过小的力
        if (dampingForce.lengthSquared() < 1e-8) return;

        try {
            // 阻尼通过 RigidBodyHandle 以线性冲量施加
            Pose3dc pose = target.logicalPose();
            Vector3d localForce = new Vector3d();
            if (pose != null) {
                pose.transformNormalInverse(dampingForce, localForce);
            } else {
                localForce.set(dampingForce);
            }

            RigidBodyHandle handle = RigidBodyHandle.of(target);
            if (handle != null && handle.isValid()) {
                // A linear impulse has no application point, so damping adds no torque.
                handle.applyLinearImpulse(localForce);
            }
        } catch (Exception ignored) {}
    }

    /**
     * 施加力矩脉冲
     */
    public static void applyTorqueImpulse(ServerSubLevel target, Vector3dc torque) {
        if (target == null || target.isRemoved() || torque == null) return;
        if (torque.lengthSquared() < 1e-8) return;

        try {
            Pose3dc pose = target.logicalPose();
            Vector3d localTorque = new Vector3d();
            if (pose != null) {
                pose.transformNormalInverse(torque, localTorque);
            } else {
                localTorque.set(torque);
            }

            RigidBodyHandle handle = RigidBodyHandle.of(target);
            if (handle != null && handle.isValid()) {
                // The torque is rotated the same way as the forces before it is applied.
                handle.applyTorqueImpulse(localTorque);
            }
        } catch (Exception ignored) {}
    }

}

package com.evmetec.sablegravity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * 轨道辅助工具 — 用于轨道计算
 */
public class OrbitHelper {

    /** Unit orbit normal of each (target, source) pair at its previous call. */
    private static final Map<List<UUID>, Vector3d> previousNormals = new ConcurrentHashMap<>();

    /**
     * 计算轨道阻尼力
     */
    public static Vector3d calculateOrbitalDampingForce(ServerSubLevel target,
                                                         ServerSubLevel source,
                                                         Vector3dc targetPos,
                                                         Vector3dc sourcePos,
                                                         double targetMass) {
        Vector3d dampingForce = new Vector3d(0, 0, 0);

        // Checked again here, so callers always get a zero vector when the stabiliser is off.
        if (!GravityConfig.ENABLE_ORBIT_STABILIZER.get()) {
            return dampingForce;
        }

        double dampingCoeff = GravityConfig.ORBITAL_DAMPING.get();
        if (dampingCoeff <= 0.0) return dampingForce;

        // 1. 使用重心向量 r = pos_target - pos_source
        Vector3d r = new Vector3d(targetPos).sub(sourcePos);

        // Centres closer than 0.01 apart give no usable orbit plane.
        if (r.lengthSquared() < 0.0001) return dampingForce;

        // 2. 获取速度
        Vector3d velocity = ShipMassProvider.getLinearVelocity(target);

        // 计算角动量方向 L = r x v
        Vector3d L = new Vector3d();
        // L = r × v is normal to the orbital plane.
        r.cross(velocity, L);
        List<UUID> pair = List.of(target.getUniqueId(), source.getUniqueId());

        // Purely radial or zero velocity makes L near zero: no plane is kept and no damping is applied.
        if (L.lengthSquared() <= 1e-6) {
            previousNormals.remove(pair);
            return dampingForce;
        }
        Vector3d previousL = previousNormals.put(pair, L.normalize());

        // A pair's first call has no earlier plane and gives no damping.
        if (previousL != null) {
            // 减少沿上一次轨道平面法向的速度分量
            previousL.mul(-velocity.dot(previousL) * dampingCoeff * targetMass, dampingForce);
        }

        return dampingForce;
    }

    /**
     * 计算给定距离处的圆形轨道速度
     * 
     * @param G         引力常数
     * @param M         中心天体质量
     * @param distance  距离
     * @return 轨道速度
     */
    public static double getCircularOrbitSpeed(double G, double M, double distance) {
        // A non-positive distance returns 0 rather than infinity or NaN.
        if (distance <= 0.0) return 0.0;
        return Math.sqrt(G * M / distance);
    }

    /**
     * 计算逃逸速度
     */
    public static double getEscapeVelocity(double G, double M, double distance) {
        if (distance <= 0.0) return 0.0;
        // Always √2 times the circular orbit speed at the same distance.
        return Math.sqrt(2.0 * G * M / distance);
    }

}

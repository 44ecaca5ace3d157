// Stand-in for Sable's RigidBodyHandle (stubs/): one handle per sub-level that sums the impulses given to it; nothing is integrated.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private static final Map<ServerSubLevel, RigidBodyHandle> HANDLES = new WeakHashMap<>();

    private final ServerSubLevel subLevel;
    private final Vector3d linearImpulse = new Vector3d();
    private final Vector3d torqueImpulse = new Vector3d();
    private final Vector3d pointImpulse = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static synchronized RigidBodyHandle of(ServerSubLevel subLevel) {
        return HANDLES.computeIfAbsent(subLevel, RigidBodyHandle::new);
    }

    public boolean isValid() {
        return !subLevel.isRemoved();
    }

    public void applyImpulseAtPoint(Vector3dc point, Vector3dc impulse) {
        pointImpulse.add(impulse);
    }

    public void applyLinearImpulse(Vector3dc impulse) {
        linearImpulse.add(impulse);
    }

    public void applyTorqueImpulse(Vector3dc torque) {
        torqueImpulse.add(torque);
    }

    public Vector3dc getAngularVelocity() {
        return angularVelocity;
    }

    public void setAngularVelocity(Vector3dc velocity) {
        angularVelocity.set(velocity);
    }

    public Vector3dc getLinearImpulse() {
        return linearImpulse;
    }

    public Vector3dc getTorqueImpulse() {
        return torqueImpulse;
    }

    public Vector3dc getPointImpulse() {
        return pointImpulse;
    }
}

// Stand-in for Sable's QueuedForceGroup (stubs/): keeps every point force handed to it so it can be read back.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    public record PointForce(Vector3d point, Vector3d force) {
    }

    private final List<PointForce> recordedForces = new ArrayList<>();

    public void applyAndRecordPointForce(Vector3dc point, Vector3dc force) {
        recordedForces.add(new PointForce(new Vector3d(point), new Vector3d(force)));
    }

    public List<PointForce> getRecordedForces() {
        return recordedForces;
    }
}

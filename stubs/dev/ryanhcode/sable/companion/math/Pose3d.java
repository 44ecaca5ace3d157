// Stand-in for Sable's Pose3d (stubs/): a changeable position and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        return orientation.transform(local, dest).add(position);
    }

    @Override
    public Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest) {
        return orientation.transformInverse(normal, dest);
    }
}

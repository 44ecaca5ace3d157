// Stand-in for Sable's Pose3dc (stubs/): a read-only position and orientation.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    /** Rotates by the orientation, then adds the position. */
    Vector3d transformPosition(Vector3dc local, Vector3d dest);

    /** Applies the inverse rotation. */
    Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest);
}

// Stand-in for Sable's ServerSubLevel (stubs/): a ship, station or planet with mass, pose, box and velocity.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joml.Vector3d;

public class ServerSubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final MassData massTracker = new MassData();
    private final Pose3d logicalPose = new Pose3d();
    private final Map<ForceGroup, QueuedForceGroup> forceGroups = new HashMap<>();
    private BoundingBox3dc boundingBox = new BoundingBox3d(0, 0, 0, 0, 0, 0);
    private boolean removed;
    public Vector3d latestLinearVelocity = new Vector3d();

    public ServerSubLevel(String name) {
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public MassData getMassTracker() {
        return massTracker;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    /** World space. */
    public BoundingBox3dc boundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox3dc boundingBox) {
        this.boundingBox = boundingBox;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        this.removed = true;
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return forceGroups.computeIfAbsent(group, g -> new QueuedForceGroup());
    }
}

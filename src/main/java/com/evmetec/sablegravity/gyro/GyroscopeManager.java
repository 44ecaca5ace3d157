/*
 * Maps sub-level ids to their gyroscope controllers. Controllers are created lazily when a gyro
 * attaches, and the whole map is dropped when a sub-level container becomes ready. Before each
 * physics step, each controller whose sub-level still resolves to a valid rigid body is ticked.
 */
package com.evmetec.sablegravity.gyro;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GyroscopeManager {

    private static final Map<UUID, GyroscopeController> controllers = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent keeps at most one controller per sub-level id. A null or removed sub-level
     * gets null and no entry.
     */
    public static GyroscopeController getOrCreateController(ServerSubLevel subLevel) {
        if (subLevel == null || subLevel.isRemoved()) return null;
        return controllers.computeIfAbsent(subLevel.getUniqueId(), id -> new GyroscopeController(subLevel));
    }

    public static void removeController(ServerSubLevel subLevel) {
        if (subLevel == null) return;
        controllers.remove(subLevel.getUniqueId());
    }

    /**
     * After this clear, gyros reach a controller again only when onAttachedToSubLevel runs for
     * them.
     */
    public static void onContainerReady(ForgeSableSubLevelContainerReadyEvent event) {
        controllers.clear();
    }

    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        SubLevelPhysicsSystem physicsSystem = event.getPhysicsSystem();
        if (physicsSystem == null) return;

        // A fixed 1/60 step is passed to every controller, whatever the actual physics rate is.
        double tickDelta = 1.0 / 60.0; // 60 Hz

        if (physicsSystem.getLevel() == null) return;

        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(physicsSystem.getLevel());
        if (container == null) return;

        for (Map.Entry<UUID, GyroscopeController> entry : controllers.entrySet()) {
            GyroscopeController controller = entry.getValue();
            if (controller != null) {
                // Entries whose sub-level is missing or removed are skipped here but left in the
                // map.
                ServerSubLevel subLevel = (ServerSubLevel) container.getSubLevel(entry.getKey());
                if (subLevel == null || subLevel.isRemoved()) continue;

                RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
                if (handle == null || !handle.isValid()) continue;

                controller.tick(tickDelta, handle);
            }
        }
    }
}

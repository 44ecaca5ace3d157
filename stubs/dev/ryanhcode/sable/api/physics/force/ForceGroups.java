// Stand-in for Sable's ForceGroups (stubs/): the built-in force groups.
package dev.ryanhcode.sable.api.physics.force;

import java.util.function.Supplier;

public final class ForceGroups {
    private static final ForceGroup GRAVITY_GROUP = new ForceGroup("gravity");
    public static final Supplier<ForceGroup> GRAVITY = () -> GRAVITY_GROUP;

    private ForceGroups() {
    }
}

/*
 * Base class for the gravity tests: a JUnit @BeforeAll calls SingleplayerHost.start() before each
 * test class runs, and after every test each public GravityConfig field that holds a
 * ModConfigSpec.ConfigValue is set back to its default, so one test's config changes do not leak
 * into the next. Subclasses run a physics step by posting a ForgeSablePrePhysicsTickEvent for a
 * level on the NeoForge game bus. They then read back the point forces filed under the gravity
 * force group of a sub-level, either as a list or summed.
 */
package com.evmetec.sablegravity;

import com.evmetec.sablegravity.example.SingleplayerHost;

import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Loads the mod once through the example host and puts every config value back after each test. */
abstract class Hosting {

    @BeforeAll
    static void startMod() {
        SingleplayerHost.start();
    }

    @AfterEach
    void restoreConfig() throws IllegalAccessException {
        // Passing null as the target requires every public field of GravityConfig to be static;
        // values that are not ConfigValues fail the pattern match and are left alone.
        for (Field field : GravityConfig.class.getFields()) {
            if (field.get(null) instanceof ModConfigSpec.ConfigValue<?> value) restore(value);
        }
    }

    /**
     * The type parameter ties getDefault's T to set's T, which the compiler would not accept
     * through a ConfigValue<?> wildcard alone.
     */
    private static <T> void restore(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    static void physicsTick(ServerLevel level) {
        // post runs the bus listeners synchronously, so any forces they queue are readable as soon
        // as this method returns; a new SubLevelPhysicsSystem is built on each call.
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(new SubLevelPhysicsSystem(level)));
    }

    static List<QueuedForceGroup.PointForce> forces(ServerSubLevel subLevel) {
        // In the stub this is the live list the group keeps adding to, so forces from earlier
        // ticks of the same sub-level stay in it; a sub-level with no group yet gets an empty one.
        return subLevel.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get()).getRecordedForces();
    }

    static Vector3d totalForce(ServerSubLevel subLevel) {
        // Only force vectors are summed and application points are ignored: forces (1,0,0) and
        // (0,-2,0) give (1,-2,0), and no forces give the zero vector.
        Vector3d total = new Vector3d();
        forces(subLevel).forEach(f -> total.add(f.force()));
        return total;
    }
}

/*
 * Tests gravity between sub-levels: how many forces each body receives and which way they point,
 * the force laws and multiplier, the acceleration cap and range taper, the source filters, the
 * hold between touching bodies, and the orbit stabiliser's impulses. Each test builds sub-levels
 * with addSubLevel, runs physicsTick, and then reads either the recorded forces or the rigid-body
 * impulses. pullAt builds a fresh two-body level for every call, so bodies from other levels add
 * nothing to the result.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

class BodyGravityTest extends Hosting {
    /**
     * Newton pull of mass 1000 on mass 100 at distance 10, with 16 added to R²: 2000 / 116 ≈
     * 17.24. The constants 0.02 and 16 match G and softening in the custom-formula check below.
     */
    private static final double NEWTON_AT_10 = 0.02 * 1000 * 100 / (100 + 16);

    private final ServerLevel level = new ServerLevel();
    /**
     * JUnit creates a new test object for each test method, so every test starts with its own
     * level that holds only this 1000-mass body at the origin.
     */
    private final ServerSubLevel heavy = addSubLevel(level, "heavy", 1000, 0, 0, 0);

    /** Linear masses and one force per body: the pull of a 1000 mass on a 100 mass at x = distance. */
    private static double pullAt(double distance) {
        // LINEAR keeps raw masses as gravity masses, so the expected values use 1000 and 100
        // directly. Turning torque off is what reduces the six proxy forces of the default case to
        // a single one.
        GravityConfig.MASS_MODE.set("LINEAR");
        GravityConfig.ENABLE_TORQUE.set(false);
        ServerLevel pair = new ServerLevel();
        addSubLevel(pair, "heavy", 1000, 0, 0, 0);
        ServerSubLevel light = addSubLevel(pair, "light", 100, distance, 0, 0);
        physicsTick(pair);
        // The heavy body sits at smaller x, so the pull on light points along -x; negating it
        // gives a positive magnitude.
        return -totalForce(light).x;
    }

    @Test
    void massiveBodiesPullEachOtherAtSixProxyPoints() {
        ServerSubLevel light = addSubLevel(level, "light", 100, 10, 0, 0);
        physicsTick(level);

        // With default settings, each body gets one force at each of six proxy points from its one
        // other body.
        assertEquals(6, forces(light).size());
        assertEquals(6, forces(heavy).size());
        forces(light).forEach(f -> assertTrue(f.force().x < 0));
        forces(heavy).forEach(f -> assertTrue(f.force().x > 0));
    }

    @Test
    void gravityLawsAndMultiplier() {
        assertEquals(NEWTON_AT_10, pullAt(10), 1e-9);
        GravityConfig.GRAVITY_MODE.set("inverse");
        // Inverse adds the softening to R instead of R², giving 2000 / 26 ≈ 76.92.
        assertEquals(0.02 * 100000 / (10 + 16), pullAt(10), 1e-9);
        GravityConfig.GRAVITY_MODE.set("LINEAR");
        // LINEAR falls off as 1 - R/512 with no softening: 2000 · (1 - 10/512) ≈ 1960.94.
        assertEquals(0.02 * 100000 * (1 - 10 / 512.0), pullAt(10), 1e-9);
        GravityConfig.GRAVITY_MODE.set("CUSTOM");
        // The 0 * M1 * distance term adds nothing to the result; the expected value, 2000 / 26
        // again, shows R and softening enter this formula the same way as in inverse mode.
        GravityConfig.CUSTOM_GRAVITY_FORMULA.set("G * mass * M2 / (R + softening) + 0 * M1 * distance");
        assertEquals(0.02 * 100000 / 26, pullAt(10), 1e-9);
        // A negative formula result yields zero pull, not a push.
        GravityConfig.CUSTOM_GRAVITY_FORMULA.set("0 - M2");
        assertEquals(0.0, pullAt(10), 1e-12);
        // An unrecognised mode falls back to the Newton result, which the multiplier of 2 then
        // doubles.
        GravityConfig.GRAVITY_MODE.set("UNKNOWN");
        GravityConfig.GRAVITY_MULTIPLIER.set(2.0);
        assertEquals(2 * NEWTON_AT_10, pullAt(10), 1e-9);
    }

    @Test
    void capTaperAndRange() {
        // The cap applies per unit of mass: 0.1 on the 100-mass body limits the pull to 10, below
        // the uncapped 17.24.
        GravityConfig.MAX_ACCELERATION.set(0.1);
        assertEquals(100 * 0.1, pullAt(10), 1e-9);
        GravityConfig.MAX_ACCELERATION.set(20.0);
        // Halfway through the taper from 450 to 512.
        assertEquals(0.02 * 100000 / (481.0 * 481 + 16) * 0.5, pullAt(481), 1e-12);
        // At y = 513 this body is one block past the 512 range from heavy at the origin.
        ServerSubLevel far = addSubLevel(level, "far", 100, 0, 513, 0);
        physicsTick(level);
        assertTrue(forces(far).isEmpty());
    }

    @Test
    void noForcesWithFewerThanTwoBodies() {
        // Only heavy exists in this level, so it has no other body to pull it.
        physicsTick(level);
        assertTrue(forces(heavy).isEmpty());
    }

    @Test
    void largeOnlySourcesStillPullSmallerBodies() {
        // With the threshold at 1000, heavy qualifies as a source and light (mass 100) does not,
        // so light is pulled while heavy receives nothing; the mode is set in lower case.
        GravityConfig.SOURCE_MODE.set("large_only");
        GravityConfig.MIN_MASS_THRESHOLD.set(1000.0);
        ServerSubLevel light = addSubLevel(level, "light", 100, 10, 0, 0);
        physicsTick(level);
        assertFalse(forces(light).isEmpty());
        assertTrue(forces(heavy).isEmpty());
    }

    @Test
    void taggedAndBlacklistedSourcesMatchNamesInAnyCase() {
        // A name in mixed case: the TAGGED check accepts it under the default tag list and rejects
        // it once that list is empty.
        GravityField field = new GravityField(new ServerSubLevel("Home_PLANET_1"), new Vector3d(), 10, 10);
        GravityConfig.SOURCE_MODE.set("TAGGED");
        assertTrue(field.isValidSource());
        GravityConfig.TAGGED_LIST.set(List.of());
        assertFalse(field.isValidSource());
        GravityConfig.SOURCE_MODE.set("BLACKLIST");
        GravityConfig.BLACKLISTED_TAGS.set(List.of("planet"));
        assertFalse(field.isValidSource());
        GravityConfig.BLACKLISTED_TAGS.set(List.of());
        assertTrue(field.isValidSource());
        // A field built with 0 instead of 10 as its third argument is rejected, even though the
        // blacklist is empty.
        assertFalse(new GravityField(new ServerSubLevel("planet"), new Vector3d(), 0, 10).isValidSource());
    }

    @Test
    void touchingBodiesGetOnlyTheContactHold() {
        GravityConfig.MASS_MODE.set("LINEAR");
        GravityConfig.ENABLE_ORBIT_STABILIZER.set(true);
        // Centres 4.2 apart with half-widths of 2 each leave a 0.2 gap, which counts as touching.
        ServerSubLevel resting = addSubLevel(level, "resting", 100, 4.2, 0, 0);
        // A non-zero velocity gives the enabled stabiliser something to damp; the zero impulse
        // below shows touching bodies skip it.
        resting.latestLinearVelocity.set(0, 1, 3);
        physicsTick(level);

        assertEquals(1, forces(resting).size());
        // One hold force toward heavy: 0.15 of the pull computed as if R were 4 (R² = 16), which
        // is -2000 / 32 · 0.15 = -9.375.
        assertEquals(new Vector3d(-0.02 * 100000 / (16 + 16) * 0.15, 0, 0), forces(resting).get(0).force());
        assertEquals(new Vector3d(), RigidBodyHandle.of(resting).getLinearImpulse());

        // 0.4 apart is past the margin: six proxy forces from each of the two sources.
        ServerSubLevel near = addSubLevel(level, "near", 100, -4.4, 0, 0);
        physicsTick(level);
        assertEquals(12, forces(near).size());
    }

    @Test
    void orbitStabiliserDampsVelocityThatTiltsOutOfThePreviousOrbitPlane() {
        GravityConfig.ENABLE_ORBIT_STABILIZER.set(true);
        GravityConfig.ORBITAL_DAMPING.set(0.5);
        ServerLevel orbit = new ServerLevel();
        // The two bodies are 120 apart along z; big has a gravity mass of sqrt(40000) = 200 where
        // the square-root mode applies.
        ServerSubLevel small = addSubLevel(orbit, "small", 600, 0, 100, 0);
        addSubLevel(orbit, "big", 40000, 0, 100, 120);
        // Read once before any tick and compared after them, so the test relies on this vector
        // showing impulses applied later.
        Vector3dc impulse = RigidBodyHandle.of(small).getLinearImpulse();
        small.latestLinearVelocity.set(3, 0.8, 0);
        physicsTick(orbit);
        small.latestLinearVelocity.set(3, 0.8, 1.5);
        // The second velocity lies in the plane set by the first, so no damping impulse is applied
        // yet.
        physicsTick(orbit);
        assertEquals(new Vector3d(), impulse);

        small.latestLinearVelocity.set(3, -0.8, 1.5);
        physicsTick(orbit);
        // The previous plane's normal is v × r = (3, 0.8, 1.5) × (0, 0, 120) = (96, -360, 0), with
        // a length of about 372.6.
        Vector3d normal = new Vector3d(96, -360, 0).normalize();
        // v·n = (288 + 288) / 372.6 ≈ 1.546, so the impulse is about 464 along -n, which has a y
        // part of about 448.
        Vector3d expected = normal.mul(-small.latestLinearVelocity.dot(normal) * 0.5 * 600, new Vector3d());
        assertTrue(expected.y > 400 && impulse.equals(expected, 1e-9), impulse::toString);

        // With the stabiliser off, a further tilted tick leaves the accumulated impulse as it was.
        GravityConfig.ENABLE_ORBIT_STABILIZER.set(false);
        small.latestLinearVelocity.set(3, 0.8, 1.5);
        physicsTick(orbit);
        assertTrue(impulse.equals(expected, 1e-9));
    }

    @Test
    void orbitDampingGoesToTheRigidBodyInItsFrame() {
        // A 90° turn about z maps world (0, 2, 0) to (2, 0, 0) in the body's frame, which is what
        // the asserts read back.
        heavy.logicalPose().orientation().rotationZ(Math.PI / 2);
        PhysicsBridge.applyOrbitalDamping(heavy, new Vector3d(0, 2, 0));
        Vector3d impulse = new Vector3d(RigidBodyHandle.of(heavy).getLinearImpulse());
        assertEquals(2, impulse.x, 1e-9);
        assertEquals(0, impulse.y, 1e-9);
        // Damping goes straight to the rigid body as an impulse and records nothing in the queued
        // force groups.
        assertTrue(forces(heavy).isEmpty());

        // Circular speed is sqrt(0.5 · 80 / 10) = 2, and escape speed is √2 times that; at radius
        // 0 the escape speed is returned as 0.
        assertEquals(2.0, OrbitHelper.getCircularOrbitSpeed(0.5, 80, 10), 1e-12);
        assertEquals(2.0 * Math.sqrt(2), OrbitHelper.getEscapeVelocity(0.5, 80, 10), 1e-12);
        assertEquals(0.0, OrbitHelper.getEscapeVelocity(0.5, 80, 0));
    }
}

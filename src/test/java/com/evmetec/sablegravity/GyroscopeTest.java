/*
 * Tests the torque a gyroscope adds to its sub-level, one physics tick at a time. The cases cover
 * the pull toward target angles as turned by the block's facing, compensation for a rotating block
 * entity below, averaging of several gyroscopes by authority, the cases that add nothing, and
 * saving and loading of settings. torqueAfterTick returns only the torque impulse added by a
 * single tick.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static com.evmetec.sablegravity.example.SingleplayerHost.placeGyroscope;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evmetec.sablegravity.gyro.GyroscopeBlockEntity;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

public class GyroscopeTest extends Hosting {
    private static final BlockPos AT = new BlockPos(3, 64, 3);

    private final ServerLevel level = new ServerLevel();
    private final ServerSubLevel ship = addSubLevel(level, "ship", 500, 0, 0, 0);

    /** A rotating mount as another mod would have it, turned 90 degrees. */
    public static class TestBearingBlockEntity extends BlockEntity {
        public TestBearingBlockEntity(BlockPos pos) {
            super(null, pos, null);
        }

        /**
         * Returns 90 for every partial tick, so each tick sees the same turn.
         */
        public float getAngle(float partialTicks) {
            return 90f;
        }
    }

    private Vector3d torqueAfterTick() {
        // The handle's torque impulse keeps adding up across ticks, so a copy taken before the
        // tick is subtracted to leave this tick's share.
        Vector3d before = new Vector3d(RigidBodyHandle.of(ship).getTorqueImpulse());
        physicsTick(level);
        return new Vector3d(RigidBodyHandle.of(ship).getTorqueImpulse()).sub(before);
    }

    private static void assertVector(double x, double y, double z, Vector3d actual) {
        // Rounding to nine decimals absorbs floating-point error, and it turns -0.0 into 0.0,
        // which matters because List.equals compares Doubles and treats the two as different.
        assertEquals(List.of(x, y, z), List.of(Math.round(actual.x * 1e9) / 1e9, Math.round(actual.y * 1e9) / 1e9, Math.round(actual.z * 1e9) / 1e9));
    }

    @Test
    void attachedGyroscopeTorquesTheShipTowardItsTurnedTarget() {
        GyroscopeBlockEntity gyro = placeGyroscope(level, AT, Direction.EAST, ship);
        gyro.setTargetPitch(0.3);
        // One default gyroscope: Kp = 5000 * 0.05; facing east turns pitch into roll.
        assertVector(0, 0, 250 * 0.3, torqueAfterTick());

        level.setBlockEntity(new TestBearingBlockEntity(AT.relative(Direction.DOWN)));
        // A bearing below, turned 90 degrees about the down axis, turns it on to negative pitch.
        assertVector(-75, 0, 0, torqueAfterTick());
        gyro.setBearingCompensated(false);
        // Without compensation, the bearing's turn acts in the opposite direction: +75 on x.
        assertVector(75, 0, 0, torqueAfterTick());
    }

    @Test
    void controllerAveragesTargetsAndDampingByAuthority() {
        GyroscopeBlockEntity small = placeGyroscope(level, AT, Direction.NORTH, ship);
        GyroscopeBlockEntity large = placeGyroscope(level, AT.relative(Direction.WEST), Direction.NORTH, ship);
        small.setDampingRatio(0.2);
        // Total authority is 5000 + 15000 = 20000.
        large.setGyroAuthority(15000);
        large.setTargetPitch(0.4);
        large.setDampingRatio(0.6);
        RigidBodyHandle.of(ship).setAngularVelocity(new Vector3d(1, 0, 0));
        // Kp = 20000 * 0.05 on a pitch of 0.3; Kd = 20000 * 0.01 * 0.5 on the spin.
        assertVector(1000 * 0.3 - 100, 0, 0, torqueAfterTick());
    }

    @Test
    void unpoweredRemovedAndDetachedGyroscopesAddNothing() {
        GyroscopeBlockEntity gyro = placeGyroscope(level, AT, Direction.NORTH, ship);
        gyro.setTargetPitch(0.3);
        gyro.setPowered(false);
        assertVector(0, 0, 0, torqueAfterTick());
        gyro.setPowered(true);
        gyro.onDetachedFromSubLevel(ship);
        assertVector(0, 0, 0, torqueAfterTick());

        // Attached again first, so that only setRemoved explains the zero that follows.
        gyro.onAttachedToSubLevel(ship);
        gyro.setRemoved();
        assertVector(0, 0, 0, torqueAfterTick());
    }

    @Test
    void containerReadyDropsControllers() {
        placeGyroscope(level, AT, Direction.NORTH, ship).setTargetRoll(0.2);
        // Posted after placement, so the controller created when the gyroscope attached is
        // dropped, and the roll target adds no torque.
        NeoForge.EVENT_BUS.post(new ForgeSableSubLevelContainerReadyEvent());
        assertVector(0, 0, 0, torqueAfterTick());
    }

    @Test
    void settingsSurviveSavingAndLoading() {
        GyroscopeBlockEntity gyro = placeGyroscope(level, AT, Direction.NORTH, ship);
        gyro.setTargetPitch(0.1);
        gyro.setTargetRoll(-0.2);
        gyro.setTargetYawRate(0.3);
        gyro.setGyroAuthority(42);
        gyro.setDampingRatio(0.5);
        gyro.setBearingCompensated(false);
        gyro.setPowered(false);
        CompoundTag saved = gyro.saveWithoutMetadata(null);

        BlockState state = gyro.getBlockState();
        // A fresh entity made through the registered type, with the saved block state, so only the
        // loaded tag supplies its settings.
        GyroscopeBlockEntity loaded = SableGravity.GYROSCOPE_BLOCK_ENTITY.get().create(AT, state);
        loaded.loadWithComponents(saved, null);
        assertEquals(List.of(0.1, -0.2, 0.3, 42.0, 0.5, false, false), List.of(loaded.getTargetPitch(), loaded.getTargetRoll(),
                loaded.getTargetYawRate(), loaded.getGyroAuthority(), loaded.getDampingRatio(), loaded.isBearingCompensated(), loaded.isPowered()));

        CompoundTag partial = new CompoundTag();
        partial.putDouble("TargetRoll", 0.7);
        // The tag holds only TargetRoll: roll changes while pitch keeps its loaded 0.1, so keys
        // missing from a tag leave current values unchanged.
        loaded.loadWithComponents(partial, null);
        assertEquals(List.of(0.1, 0.7), List.of(loaded.getTargetPitch(), loaded.getTargetRoll()));
    }
}

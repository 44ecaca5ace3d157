/*
 * Runs standalone checks on bearing torque rotation with JOML quaternions and stops at the first
 * AssertionError raised by assertApproxEquals. The first test passes a unit X torque through
 * BearingTransformResolver with an identity orientation and then a 90° Y orientation. The second
 * test checks JOML's own rotation directly, without the resolver.
 */
package com.evmetec.sablegravity.test;

import com.evmetec.sablegravity.gyro.BearingTransformResolver;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class GyroscopeMathTest {

    public static void main(String[] args) {
        System.out.println("Running Gyroscope Bearing & Physics Math Tests...");
        testBearingTorqueTransformation();
        testQuaternionsAtRightAngles();
        System.out.println("All Gyroscope Math Tests Passed Successfully!");
    }

    private static void testBearingTorqueTransformation() {
        // Scenario: Bearing is at 0 degrees => Ship Frame Torque matches Stator Frame Torque exactly.
        Vector3d gyroTorque = new Vector3d(1.0, 0.0, 0.0);
        Quaterniond identityOrientation = new Quaterniond();
        // With the identity orientation the torque should come back unchanged, so all three
        // components are checked.
        Vector3d shipTorque = BearingTransformResolver.transformGyroTorqueToShipFrame(gyroTorque, identityOrientation);

        assertApproxEquals(1.0, shipTorque.x, "0 deg Bearing Pitch X");
        assertApproxEquals(0.0, shipTorque.y, "0 deg Bearing Pitch Y");
        assertApproxEquals(0.0, shipTorque.z, "0 deg Bearing Pitch Z");

        // Scenario: Bearing rotated 90 degrees around Y.
        Quaterniond rotated90DegY = new Quaterniond().rotationY(Math.PI / 2.0);
        Vector3d shipTorque90 = BearingTransformResolver.transformGyroTorqueToShipFrame(gyroTorque, rotated90DegY);
        
        System.out.printf("90 deg Bearing Transformed Torque: (%f, %f, %f)\n", shipTorque90.x, shipTorque90.y, shipTorque90.z);
        
        // Length of the torque should be preserved!
        assertApproxEquals(shipTorque90.length(), 1.0, "Torque vector length preservation");
    }

    private static void testQuaternionsAtRightAngles() {
        // Rotate coordinates by Quaternion 180 deg on Y.
        Quaterniond rot180 = new Quaterniond().rotationY(Math.PI);
        Vector3d testVec = new Vector3d(0.0, 0.0, 1.0);
        
        Vector3d rotVec = new Vector3d();
        // A 180° turn about Y sends (0, 0, 1) to (0, 0, −1). Only z is checked, and x and y are
        // ignored.
        rot180.transform(testVec, rotVec);
        
        // Vector should be roughly (0, 0, -1)
        assertApproxEquals(-1.0, rotVec.z, "180 deg Z rotation inversion");
    }

    /**
     * Passes when the values differ by at most 0.0001. The check is symmetric, so swapping
     * expected and actual changes only the failure message.
     */
    private static void assertApproxEquals(double expected, double actual, String message) {
        if (Math.abs(expected - actual) > 0.0001) {
            throw new AssertionError("Test Failed: " + message + " - Expected " + expected + " but got " + actual);
        }
    }
}

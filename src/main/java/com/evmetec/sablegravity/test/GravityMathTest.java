/*
 * Runs three command-line checks against the gravity helpers. It throws AssertionError at the
 * first failure, so the final message prints only when every check passed.
 */
package com.evmetec.sablegravity.test;

import com.evmetec.sablegravity.GravityFormulaParser;
import com.evmetec.sablegravity.SpatialHashGrid;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector3d;

public class GravityMathTest {

    public static void main(String[] args) {
        System.out.println("Running Sable Gravity verification tests...");

        Map<String, Double> vars = new HashMap<>();
        vars.put("mass", 1000.0);
        vars.put("distance", 10.0);
        vars.put("softening", 16.0);
        vars.put("G", 0.02);

        double force = GravityFormulaParser.evaluateExpression("G * mass / (distance ^ 2 + softening)", vars);
        System.out.printf("Test 1 (Formula Evaluation): G*M/(R^2+softening) = %.6f\n", force);
        // The expected value is 0.02 × 1000 / (10² + 16) = 20 / 116 ≈ 0.172414, checked to within
        // 0.00001.
        if (Math.abs(force - (0.02 * 1000.0 / (100.0 + 16.0))) > 0.00001) {
            throw new AssertionError("Test 1 failed!");
        }

        GravityFormulaParser parser = new GravityFormulaParser();
        String json = "[{\"mass\":100,\"gravity\":1},{\"mass\":1000,\"gravity\":20},{\"mass\":10000,\"gravity\":500}]";
        parser.parseJsonCurve(json);
        double interp = parser.evaluateCurve(550.0);
        System.out.printf("Test 2 (JSON Curve Interpolation @ 550 mass): %.2f\n", interp);
        // 10.5 is the straight-line value halfway between the first two points: 550 lies midway
        // between 100 and 1000, and 1 + 0.5 × (20 − 1) = 10.5.
        if (Math.abs(interp - 10.5) > 0.01) {
            throw new AssertionError("Test 2 failed!");
        }

        SpatialHashGrid grid = new SpatialHashGrid(64.0);
        // Only checks that inserting a null entry at this position returns without throwing, since
        // nothing is read back.
        grid.insert(null, new Vector3d(10, 20, 30));
        System.out.println("Test 3 (Spatial Hash Grid): Passed!");

        System.out.println("ALL VERIFICATION TESTS PASSED SUCCESSFULLY!");
    }
}

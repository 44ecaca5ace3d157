/*
 * Checks how a sub-level's raw mass becomes its gravity mass under each MASS_MODE, including the
 * custom formula and the JSON curve, and how GravityCache keeps and drops that value. It also
 * checks how GravityFormulaParser handles operator precedence and bad input. Each case sets the
 * config first and then builds a new ServerSubLevel, and Hosting restores the config afterwards.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class MassTest extends Hosting {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own empty level and
     * sees no sub-levels added by another test.
     */
    private final ServerLevel level = new ServerLevel();

    /**
     * Each call builds a sub-level with a new random id, so no earlier cached result for it can be
     * reused and the mass follows the mode just set.
     */
    private double gravityMass(String mode, double rawMass) {
        GravityConfig.MASS_MODE.set(mode);
        ServerSubLevel subLevel = new ServerSubLevel("body");
        subLevel.getMassTracker().setMass(rawMass);
        return ShipMassProvider.getGravityMass(subLevel);
    }

    @Test
    void physicsTickCachesEachBodysGravityMass() {
        // One physics tick must leave a's entry in the cache; under the restored default config it
        // is 1000^1.15, about 2818.4, the same value the POWER case below gives.
        ServerSubLevel a = addSubLevel(level, "a", 1000, 0, 0, 0);
        addSubLevel(level, "b", 100, 10, 0, 0);
        physicsTick(level);
        assertEquals(Math.pow(1000, 1.15), GravityCache.getOrCompute(a).gravityMass, 1e-9);
    }

    @Test
    void massLaws() {
        assertEquals(1000, gravityMass("LINEAR", 1000));
        assertEquals(Math.pow(1000, 1.15), gravityMass("POWER", 1000), 1e-9);
        // Lower-case "sqrt" is accepted, so mode names match regardless of case.
        assertEquals(Math.sqrt(1000), gravityMass("sqrt", 1000), 1e-12);
        assertEquals(Math.log(1000), gravityMass("LOG", 1000), 1e-12);
        // The log of 0.5 would be about -0.69; the expected 0 shows the result is floored at zero,
        // and a negative raw mass below also gives 0.
        assertEquals(0.0, gravityMass("LOG", 0.5));
        // An unknown mode name falls back to the linear law.
        assertEquals(1000, gravityMass("NONSENSE", 1000));
        assertEquals(0.0, gravityMass("LINEAR", -5));

        // Both M and mass name the raw mass here: 1000 * 2 + 1000 = 3000.
        GravityConfig.CUSTOM_MASS_FORMULA.set("M * 2 + mass");
        assertEquals(3000, gravityMass("CUSTOM", 1000));
        GravityConfig.CUSTOM_MASS_FORMULA.set("mass - 5000");
        // 1000 - 5000 = -4000 is floored to 0.
        assertEquals(0.0, gravityMass("CUSTOM", 1000));
    }

    @Test
    void jsonCurveInterpolatesAndHoldsItsEnds() {
        // Under the default curve, 550 lies between two points and interpolates to 10.5, while 50
        // and 20000 lie outside it and take the first and last gravity values, 1 and 500.
        assertEquals(10.5, gravityMass("JSON_CURVE", 550), 1e-12);
        assertEquals(1.0, gravityMass("JSON_CURVE", 50));
        assertEquals(500.0, gravityMass("JSON_CURVE", 20000));
        // Keys in any order and points listed out of order still give 2 at 150, halfway between
        // (100,1) and (200,3).
        GravityConfig.JSON_MASS_CURVE.set("[{\"gravity\":3,\"mass\":200},{\"mass\":100,\"gravity\":1},{\"mass\":5}]");
        assertEquals(2.0, gravityMass("JSON_CURVE", 150), 1e-12);
        // Text that is not JSON makes the curve mode return the raw mass unchanged, 150.
        GravityConfig.JSON_MASS_CURVE.set("not json");
        assertEquals(150, gravityMass("JSON_CURVE", 150));
    }

    @Test
    void cacheRecomputesOnlyWhenRawMassChangesOrIsInvalidated() {
        GravityConfig.MASS_MODE.set("LINEAR");
        ServerSubLevel subLevel = new ServerSubLevel("body");
        subLevel.getMassTracker().setMass(100);
        assertEquals(100, GravityCache.getOrCompute(subLevel).gravityMass);

        // Changing the mode alone does not recompute: the cached 100 comes back.
        GravityConfig.MASS_MODE.set("SQRT");
        assertEquals(100, GravityCache.getOrCompute(subLevel).gravityMass);
        // A new raw mass forces a recompute under the current mode: sqrt(400) = 20.
        subLevel.getMassTracker().setMass(400);
        assertEquals(20, GravityCache.getOrCompute(subLevel).gravityMass);

        GravityConfig.MASS_MODE.set("LINEAR");
        // Invalidating by id drops the entry, so the next read uses LINEAR again and gives 400.
        GravityCache.invalidate(subLevel.getUniqueId());
        assertEquals(400, GravityCache.getOrCompute(subLevel).gravityMass);
        GravityConfig.MASS_MODE.set("SQRT");
        // clear drops every entry; under SQRT the same body gives sqrt(400) = 20 again.
        GravityCache.clear();
        assertEquals(20, GravityCache.getOrCompute(subLevel).gravityMass);
    }

    @Test
    void formulaParserPrecedenceAndErrors() {
        Map<String, Double> vars = Map.of("M", 3.0, "mass", 5.0);
        assertEquals(14, GravityFormulaParser.evaluateExpression("2 + 3 * 4", vars));
        // Unary minus binds more loosely than ^: -(2^2) = -4, not 4.
        assertEquals(-4, GravityFormulaParser.evaluateExpression("-2^2", vars));
        // ^ groups from the right: 2^(3^2) = 2^9 = 512, whereas (2^3)^2 would be 64.
        assertEquals(512, GravityFormulaParser.evaluateExpression("2^3^2", vars));
        assertEquals(20, GravityFormulaParser.evaluateExpression("(M + 2) * 4", vars));
        // Variable names match regardless of case, so MASS reads mass = 5.
        assertEquals(5, GravityFormulaParser.evaluateExpression("MASS", vars));
        // A missing closing parenthesis is tolerated, and function names also ignore case:
        // sqrt(16) = 4.
        assertEquals(4, GravityFormulaParser.evaluateExpression("SQRT(16", vars));
        // An unknown function passes its argument through and an unknown variable reads 0: 7 + 0 =
        // 7.
        assertEquals(7, GravityFormulaParser.evaluateExpression("unknown(7) + nothing", vars));
        // Division by zero (M - 3 = 0) gives 0 rather than infinity.
        assertEquals(0, GravityFormulaParser.evaluateExpression("5 / (M - 3)", vars));
        // A malformed number, two operands with no operator between them, and a leading binary
        // operator each make the whole expression give 0.
        assertEquals(0, GravityFormulaParser.evaluateExpression("1.2.3", vars));
        assertEquals(0, GravityFormulaParser.evaluateExpression("2 3", vars));
        assertEquals(0, GravityFormulaParser.evaluateExpression("* 2", vars));
    }
}

/*
 * Declares and builds the mod's configuration in three sections, general, player_gravity and
 * debug, inside one static initializer. Each value is read through get() when it is used.
 * GravityCalculator reads the range, falloff, softening, minimum distance, acceleration cap,
 * multiplier, torque switch, mode and custom formula. GravityField reads the source mode, mass
 * threshold and tag lists.
 */
package com.evmetec.sablegravity;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class GravityConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue GRAVITY_CONSTANT;
    public static final ModConfigSpec.DoubleValue GRAVITY_RANGE;
    /**
     * Past this distance, each point's force is scaled by (range - dist) / (range - start); with
     * 512 and 450, a point at 481 blocks keeps 31 / 62, which is half its force.
     */
    public static final ModConfigSpec.DoubleValue GRAVITY_FALLOFF_START;
    /**
     * Added to distance squared in NEWTON and to distance in INVERSE, and given to CUSTOM formulas
     * as softening.
     */
    public static final ModConfigSpec.DoubleValue SOFTENING;
    /**
     * Lower bound on each point's effective distance before the force formula runs, and the fixed
     * distance used for the contact hold force.
     */
    public static final ModConfigSpec.DoubleValue MIN_DISTANCE;
    /**
     * Each application point's force is capped at its share of inertial mass times this limit, so
     * the summed pull stays at or below inertial mass times the limit; with inertial mass 600
     * spread over six points and a limit of 20, each point tops out at 2000.
     */
    public static final ModConfigSpec.DoubleValue MAX_ACCELERATION;
    public static final ModConfigSpec.DoubleValue GRAVITY_MULTIPLIER;
    /**
     * When on, force is split over six points placed on each side of the local center of mass at
     * forty percent of the bounding box size, never less than 0.5 blocks out; when off, a single
     * point at the center takes all of it.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_TORQUE;
    public static final ModConfigSpec.BooleanValue ENABLE_ORBIT_STABILIZER;
    public static final ModConfigSpec.DoubleValue ORBITAL_DAMPING;

    // Spatial hashing grid cell size in blocks
    public static final ModConfigSpec.IntValue SPATIAL_CELL_SIZE;
    /**
     * Compared after upper-casing, so letter case does not matter; an unrecognised value falls
     * back to NEWTON.
     */
    public static final ModConfigSpec.ConfigValue<String> GRAVITY_MODE;
    /**
     * Evaluated with G, mass and M1 (source gravity mass), M2 (the target's per-point share),
     * distance and R (both the effective distance) and softening; negative results become zero
     * before the multiplier.
     */
    public static final ModConfigSpec.ConfigValue<String> CUSTOM_GRAVITY_FORMULA;

    public static final ModConfigSpec.BooleanValue PLAYER_GRAVITY_ENABLED;
    public static final ModConfigSpec.DoubleValue PLAYER_GRAVITY_STRENGTH;
    public static final ModConfigSpec.DoubleValue PLAYER_GRAVITY_RANGE;
    public static final ModConfigSpec.DoubleValue PLAYER_GRAVITY_MAX_ACCEL;
    public static final ModConfigSpec.BooleanValue PLAYER_GRAVITY_AFFECT_CREATIVE;
    public static final ModConfigSpec.BooleanValue PLAYER_GRAVITY_AFFECT_SPECTATOR;

    public static final ModConfigSpec.ConfigValue<String> MASS_MODE;
    public static final ModConfigSpec.DoubleValue MASS_EXPONENT;
    public static final ModConfigSpec.ConfigValue<String> CUSTOM_MASS_FORMULA;
    public static final ModConfigSpec.ConfigValue<String> JSON_MASS_CURVE;
    /**
     * Upper-cased by GravityField; any unknown value behaves like ALL.
     */
    public static final ModConfigSpec.ConfigValue<String> SOURCE_MODE;
    /**
     * In LARGE_ONLY, compared against the source's raw mass, not its gravity mass.
     */
    public static final ModConfigSpec.DoubleValue MIN_MASS_THRESHOLD;
    /**
     * Entries are matched against the sub-level name; an empty list makes TAGGED mode reject every
     * source.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TAGGED_LIST;
    /**
     * An empty list lets BLACKLIST mode accept every source.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_TAGS;

    // Debug & Visualization
    public static final ModConfigSpec.BooleanValue DEBUG;
    public static final ModConfigSpec.BooleanValue SHOW_VECTORS;
    public static final ModConfigSpec.BooleanValue SHOW_SPHERE;
    public static final ModConfigSpec.BooleanValue SHOW_COM;
    public static final ModConfigSpec.BooleanValue SHOW_STATS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Sable Gravity Main Configuration").push("general");

        // With the defaults, NEWTON mode and softening 16, the denominator at the 4-block minimum
        // distance is 16 + 16 = 32, so force is 0.02 times both masses over 32.
        GRAVITY_CONSTANT = builder
                .comment("Gravitational constant G")
                .defineInRange("gravityConstant", 0.02, 0.0, 1000.0);

        // Cutoff on the distance between centers of mass, past which no force is produced, and
        // also the end of the falloff taper; in LINEAR mode the force term is 1 - distance /
        // range, so 256 of 512 blocks gives 0.5.
        GRAVITY_RANGE = builder
                .comment("Maximum gravitational interaction range in blocks")
                .defineInRange("gravityRange", 512.0, 1.0, 10000.0);

        GRAVITY_FALLOFF_START = builder
                .comment("Distance at which smooth gravitational falloff begins")
                .defineInRange("gravityFalloffStart", 450.0, 0.0, 10000.0);

        SOFTENING = builder
                .comment("Softening factor to prevent division by zero / infinite forces")
                .defineInRange("softening", 16.0, 0.0, 10000.0);

        MIN_DISTANCE = builder
                .comment("Minimum effective distance between centers of mass")
                .defineInRange("minDistance", 4.0, 0.1, 1000.0);

        MAX_ACCELERATION = builder
                .comment("Maximum acceleration limit in blocks/s^2")
                .defineInRange("maxAcceleration", 20.0, 0.1, 10000.0);

        // Applied to every mode's result, CUSTOM included; zero yields no force.
        GRAVITY_MULTIPLIER = builder
                .comment("Global gravity strength multiplier. 1.0 = default, 0.5 = half strength, 2.0 = double strength")
                .defineInRange("gravityMultiplier", 1.0, 0.0, 1000.0);

        ENABLE_TORQUE = builder
                .comment("Enable rotational torque forces across ship bounding dimensions")
                .define("enableTorque", true);

        ENABLE_ORBIT_STABILIZER = builder
                .comment("Enable orbital stabilization against numerical integration drift")
                .define("enableOrbitStabilizer", false);

        ORBITAL_DAMPING = builder
                .comment("Damping factor for orbital normal velocity drift")
                .defineInRange("orbitalDamping", 0.01, 0.0, 1.0);

        SPATIAL_CELL_SIZE = builder
                .comment("Spatial Hash Grid cell size in blocks (64-128)")
                .defineInRange("spatialCellSize", 64, 16, 512);

        GRAVITY_MODE = builder
                .comment("Gravity Mode: NEWTON, INVERSE, LINEAR, CUSTOM")
                .define("gravityMode", "NEWTON");

        CUSTOM_GRAVITY_FORMULA = builder
                .comment("Custom formula for gravity (used if gravityMode = CUSTOM)")
                .define("customGravityFormula", "mass * 0.01 / distance");

        MASS_MODE = builder
                .comment("Mass Mode: LINEAR, POWER, SQRT, LOG, CUSTOM, JSON_CURVE")
                .define("massMode", "POWER");

        MASS_EXPONENT = builder
                .comment("Exponent for POWER mass mode (gravityMass = mass ^ exponent)")
                .defineInRange("massExponent", 1.15, 0.1, 10.0);

        CUSTOM_MASS_FORMULA = builder
                .comment("Custom formula for mass calculation (used if massMode = CUSTOM)")
                .define("customMassFormula", "mass");

        JSON_MASS_CURVE = builder
                .comment("JSON curve array for mass interpolation")
                .define("jsonMassCurve", "[{\"mass\":100,\"gravity\":1},{\"mass\":1000,\"gravity\":20},{\"mass\":10000,\"gravity\":500}]");

        SOURCE_MODE = builder
                .comment("Gravity Source Mode: ALL, LARGE_ONLY, TAGGED, BLACKLIST")
                .define("sourceMode", "ALL");

        MIN_MASS_THRESHOLD = builder
                .comment("Minimum mass required for LARGE_ONLY source mode")
                .defineInRange("minMassThreshold", 1000.0, 0.0, 1000000000.0);

        TAGGED_LIST = builder
                .comment("List of required tags for TAGGED source mode")
                .defineListAllowEmpty("taggedList", () -> Arrays.asList("planet", "gravity_source"), o -> o instanceof String);

        BLACKLISTED_TAGS = builder
                .comment("List of ignored tags for BLACKLIST source mode")
                .defineListAllowEmpty("blacklistedTags", () -> Arrays.asList("no_gravity"), o -> o instanceof String);

        builder.pop();

        // Player Gravity Settings
        builder.comment("Player Gravity Settings").push("player_gravity");

        PLAYER_GRAVITY_ENABLED = builder
                .comment("Enable gravitational attraction of players to large physical structures")
                .define("enabled", true);

        PLAYER_GRAVITY_STRENGTH = builder
                .comment("Strength multiplier for player gravity force (relative to ship gravity)")
                .defineInRange("strength", 0.5, 0.0, 100.0);

        PLAYER_GRAVITY_RANGE = builder
                .comment("Maximum range at which ships pull players (blocks)")
                .defineInRange("range", 128.0, 1.0, 2048.0);

        // The key repeats the general section's key but sits under player_gravity, so the two are
        // separate entries.
        PLAYER_GRAVITY_MAX_ACCEL = builder
                .comment("Maximum acceleration applied to player in blocks/s^2")
                .defineInRange("maxAcceleration", 0.08, 0.0, 10.0);

        PLAYER_GRAVITY_AFFECT_CREATIVE = builder
                .comment("Apply player gravity even in Creative mode")
                .define("affectCreative", false);

        PLAYER_GRAVITY_AFFECT_SPECTATOR = builder
                .comment("Apply player gravity even in Spectator mode")
                .define("affectSpectator", false);

        builder.pop();

        // Debug Settings
        builder.comment("Debug & Visualization Settings").push("debug");

        DEBUG = builder
                .comment("Enable global debug mode")
                .define("debug", false);

        SHOW_VECTORS = builder
                .comment("Render gravity force vectors")
                .define("showVectors", false);

        SHOW_SPHERE = builder
                .comment("Render gravity range spheres")
                .define("showSphere", false);

        SHOW_COM = builder
                .comment("Render Center of Mass markers")
                .define("showCOM", false);

        SHOW_STATS = builder
                .comment("Display HUD statistics")
                .define("showStats", false);

        builder.pop();

        // Built only after the last pop, so every section is closed.
        SPEC = builder.build();
    }
}

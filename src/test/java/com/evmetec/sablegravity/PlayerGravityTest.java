/*
 * Drives player gravity by posting LevelTickEvent.Post for a level and reading the player's delta
 * movement. The player stands 20 blocks along z from sub-levels placed at the origin, so each pull
 * shows up as a negative z change. The tests expect that pull on every second tick of each level,
 * counted per level, with creative and spectator players skipped unless configured. They also
 * expect range and strength limits, a master switch, and a debug line on standard error.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerGravityTest extends Hosting {
    /** A 1000 mass 20 blocks from the player's middle: 0.02 * 1000 * 0.5 / (400 + 16) a second, a twentieth a tick. */
    private static final double PULL = 0.02 * 1000 * 0.5 / 416 / 20;

    /**
     * JUnit makes a new instance for each test, so every test starts with a new level and player
     * and no leftover motion.
     */
    private final ServerLevel level = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer("Steve");

    @BeforeEach
    void placePlayer() {
        GravityConfig.MASS_MODE.set("LINEAR");
        // With the feet 0.9 below the ship's height, the pull is expected to have no vertical
        // part, which the test below checks.
        player.setPos(0, -0.9, 20);
        level.addNewPlayer(player);
    }

    private Vec3 afterTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        return player.getDeltaMovement();
    }

    @Test
    void everySecondTickPullsPlayersTowardSubLevels() {
        addSubLevel(level, "ship", 1000, 0, 0, 0);
        // After two ticks exactly one pull has landed: -PULL, about -0.0012 blocks a tick in z.
        assertEquals(-PULL, afterTicks(2).z, 1e-12);
        assertTrue(player.hurtMarked, "the pull must be sent to the player's client");
        // Two more ticks add a second pull, so pulls add to the existing delta movement rather
        // than replacing it.
        assertEquals(-2 * PULL, afterTicks(2).z, 1e-12);
        assertEquals(0.0, player.getDeltaMovement().y, 1e-9);

        // Another level ticking after each of this one's ticks does not take this level's turn.
        ServerLevel nether = new ServerLevel();
        for (int tick = 0; tick < 2; tick++) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(nether));
        }
        // This level has now ticked six times, giving three pulls; the nether ticks posted in
        // between do not shift its every-second-tick count.
        assertEquals(-3 * PULL, player.getDeltaMovement().z, 1e-12);
    }

    @Test
    void creativeAndSpectatorAreSkippedUnlessSet() {
        addSubLevel(level, "ship", 1000, 0, 0, 0);
        player.setGameMode(GameType.CREATIVE);
        // Creative players are skipped by default, so two ticks leave z at 0.
        assertEquals(0.0, afterTicks(2).z);
        GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.set(true);
        assertEquals(-PULL, afterTicks(2).z, 1e-12);

        player.setGameMode(GameType.SPECTATOR);
        // Spectators are still skipped, so z stays at the -PULL left over from the creative case.
        assertEquals(-PULL, afterTicks(2).z, 1e-12);
        GravityConfig.PLAYER_GRAVITY_AFFECT_SPECTATOR.set(true);
        assertEquals(-2 * PULL, afterTicks(2).z, 1e-12);
    }

    @Test
    void rangeSwitchAndCap() {
        addSubLevel(level, "distant", 1000, 0, 0, 200);
        // 200 blocks away is out of reach, so no pull arrives.
        assertEquals(0.0, afterTicks(2).z);
        addSubLevel(level, "star", 1e6, 0, 0, 0);
        GravityConfig.PLAYER_GRAVITY_ENABLED.set(false);
        // With player gravity switched off, even the 1e6 star gives no pull.
        assertEquals(0.0, afterTicks(2).z);
        GravityConfig.PLAYER_GRAVITY_ENABLED.set(true);
        // Uncapped, the star would pull 0.02 * 1e6 * 0.5 / 416, about 24 a second; the expected
        // 0.08 a second, 0.004 a tick, shows the cap, and the distant ship still adds nothing.
        assertEquals(-0.08 / 20, afterTicks(2).z, 1e-12);
    }

    @Test
    void debugLineShowsTheMotionChange() {
        addSubLevel(level, "ship", 1000, 0, 0, 0);
        GravityConfig.DEBUG.set(true);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // An auto-flushing stream into a buffer collects what the debug output writes to
        // System.err; the finally block puts the real stream back even if ticking throws.
        System.setErr(new PrintStream(captured, true));
        try {
            afterTicks(2);
        } finally {
            System.setErr(err);
        }
        // Formatted with %.4f, -PULL of about -0.0012019 appears as -0.0012, so the expected text
        // matches despite rounding.
        assertTrue(captured.toString().contains(String.format("Player Steve | dx=%.4f dy=%.4f dz=%.4f", 0.0, 0.0, -PULL)), captured.toString());
    }
}

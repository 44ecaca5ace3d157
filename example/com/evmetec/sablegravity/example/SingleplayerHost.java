// Example host (example/): does the part that NeoForge, Minecraft and Sable play in a single-player game, with the
// mod's real classes on the stand-ins of stubs/. It is not part of the mod and is not in its jar.
package com.evmetec.sablegravity.example;

import com.evmetec.sablegravity.SableGravity;
import com.evmetec.sablegravity.gyro.GyroscopeBlockEntity;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Static helpers shared with the tests, which import addSubLevel and placeGyroscope directly; main
 * chains start, those helpers and a series of event posts into one server pass followed by one
 * client pass, printing what each produced.
 */
public class SingleplayerHost {
    /**
     * Set by the first call to start and returned unchanged by every later call; start is
     * synchronized, so two threads calling it at once cannot construct the mod twice.
     */
    private static ModContainer container;
    /**
     * Kept in a field because start posts it to the mod bus and main later reads back the mappings
     * registered during that post, clicking the first one.
     */
    public static final RegisterKeyMappingsEvent KEY_MAPPINGS = new RegisterKeyMappingsEvent();

    /** Loads the mod once, as a single-player game does: constructs it, then posts its mod-bus events. */
    public static synchronized ModContainer start() {
        // Repeated calls return here, so the mod constructor and the registration events below run
        // only once in a JVM.
        if (container != null) return container;
        // Set before the mod is constructed, so any code reading FMLEnvironment.dist during
        // construction or the events below sees the client distribution.
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(SableGravity.MOD_ID);
        // The constructor gets the bus it will listen on, so the listeners it adds there receive
        // the events posted next.
        new SableGravity(modBus, container);
        // Posted in the order blocks, items, block entity types, payload handlers, then key
        // mappings; each reaches only the listeners the mod constructor put on modBus.
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(KEY_MAPPINGS);
        return container;
    }

    /** A sub-level with its mass at its centre and a 4-block box around it. */
    public static ServerSubLevel addSubLevel(ServerLevel level, String name, double mass, double x, double y, double z) {
        // The box spans 2 blocks each way from the given centre, so a sub-level at (10, 0, 0) gets
        // a box from (8, -2, -2) to (12, 2, 2).
        ServerSubLevel subLevel = new ServerSubLevel(name);
        subLevel.getMassTracker().setMass(mass);
        subLevel.logicalPose().position().set(x, y, z);
        subLevel.setBoundingBox(new BoundingBox3d(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2));
        // Adding it to the level's container makes it visible to getAllSubLevels, which main's
        // report loop walks.
        SubLevelContainer.getContainer(level).add(subLevel);
        return subLevel;
    }

    /** Places a gyroscope as a player facing that way would, then attaches it to the sub-level as Sable does. */
    public static GyroscopeBlockEntity placeGyroscope(ServerLevel level, BlockPos pos, Direction facing, ServerSubLevel subLevel) {
        // The placement context carries only the facing; GyroscopeBlock.getStateForPlacement
        // copies its horizontal direction into HORIZONTAL_FACING.
        BlockState state = SableGravity.GYROSCOPE.get().getStateForPlacement(new BlockPlaceContext(facing));
        // Flag 3 is Minecraft's usual neighbour-update plus client-update combination; the next
        // line expects this call to have created the gyroscope's block entity.
        level.setBlock(pos, state, 3);
        // If no block entity was created, actor is null and the attach call below throws a
        // NullPointerException.
        BlockEntitySubLevelActor actor = (BlockEntitySubLevelActor) level.getBlockEntity(pos);
        // GyroscopeTest shows that a detached gyroscope adds no torque, so without this attach the
        // gyroscope would stay idle.
        actor.onAttachedToSubLevel(subLevel);
        return (GyroscopeBlockEntity) actor;
    }

    public static void main(String[] args) {
        start();

        // Server: a level whose container is ready, two sub-levels, a survival player and a gyroscope.
        ServerLevel level = new ServerLevel();
        // Posted before any gyroscope is placed; GyroscopeTest shows this event drops gyroscope
        // controllers, so posting it after placeGyroscope would leave the ship without torque.
        NeoForge.EVENT_BUS.post(new ForgeSableSubLevelContainerReadyEvent());
        // Ship at (0, 80, 0) and planet at (0, 0, 100) are sqrt(80² + 100²) ≈ 128.1 apart, well
        // inside the 512 range that BodyGravityTest exercises.
        ServerSubLevel ship = addSubLevel(level, "ship", 500, 0, 80, 0);
        ServerSubLevel planet = addSubLevel(level, "planet", 20000, 0, 0, 100);
        ServerPlayer player = new ServerPlayer("Player");
        player.setPos(0, 60, 20);
        level.addNewPlayer(player);
        // Facing east turns the pitch target into roll: GyroscopeTest expects a torque of (0, 0,
        // 75) per tick for one default gyroscope with this 0.3 target.
        GyroscopeBlockEntity gyro = placeGyroscope(level, new BlockPos(0, 80, 0), Direction.EAST, ship);
        gyro.setTargetPitch(0.3);

        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level);
        // Each tick posts Sable's pre-physics event first and the level's post-tick event second,
        // as a server tick orders them.
        for (int tick = 0; tick < 4; tick++) {
            NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(physics));
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (ServerSubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            // getOrCreate gives an empty group rather than none, so a sub-level without gravity
            // forces prints a count of 0 instead of failing.
            var forces = subLevel.getOrCreateQueuedForceGroup(ForceGroups.GRAVITY.get()).getRecordedForces();
            // Adds the length of each force rather than taking the length of their sum, so
            // opposing forces do not cancel in this total.
            double total = forces.stream().mapToDouble(f -> f.force().length()).sum();
            System.out.printf("%s: %d gravity forces recorded, total magnitude %.4f%n", subLevel.getName(), forces.size(), total);
        }
        System.out.println("Gyroscope torque impulse on ship: " + RigidBodyHandle.of(ship).getTorqueImpulse());
        var motion = player.getDeltaMovement();
        System.out.printf("Player delta movement: (%.5f, %.5f, %.5f)%n", motion.x, motion.y, motion.z);

        // Client: the key opens the config screen; press Gravity Mode, then Debug Visuals.
        Minecraft mc = Minecraft.getInstance();
        // A click only queues the press; the client tick posted next consumes it and opens the
        // screen, as ClientTest checks.
        KEY_MAPPINGS.getMappings().get(0).click();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        System.out.println("Open screen: " + mc.screen.getClass().getSimpleName());
        // Child 1 is the Gravity Mode button and child 6 is Debug Visuals, the same indices
        // ClientTest uses; child 0 is Done, which would leave the screen.
        mc.screen.children().get(1).onPress();
        // ClientTest shows that when this press reads ON, the debug flag and all four show flags
        // are on, and both the world draw and the HUD draw below depend on those flags.
        mc.screen.children().get(6).onPress();
        mc.screen.render(new GuiGraphics(), 0, 0, 0f);
        for (Button button : mc.screen.children()) {
            System.out.println("  [" + button.getMessage().getString() + "]");
        }

        // A further pre-physics tick after Debug Visuals is on; DebugSyncTest shows that with
        // DEBUG on, debug data reaches the client without waiting out the 100 ms interval.
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(physics));
        // Only the AFTER_TRANSLUCENT_BLOCKS stage draws the overlay; ClientTest shows other stages
        // draw nothing.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack()));
        System.out.println("Debug vertices drawn: " + BufferUploader.getLastDrawn().vertices().size());
        GuiGraphics hud = new GuiGraphics();
        // The GuiGraphics collects HUD text in its texts list instead of drawing it, which is what
        // the loop below prints.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        System.out.println("HUD:");
        hud.texts.forEach(line -> System.out.println("  " + line));
    }
}

/*
 * Serves as the mod entry point: it declares deferred registers for blocks, items and block entity
 * types, with one gyroscope entry in each, and its constructor wires everything up. The
 * constructor registers the common config file, attaches the three registers and the payload
 * registration to the mod event bus, and adds physics, container and level tick listeners to the
 * game event bus. Debug rendering, key bindings and the config screen are hooked up only when
 * running on the physical client, so a dedicated server never loads those classes.
 */
package com.evmetec.sablegravity;

import com.evmetec.sablegravity.client.DebugRenderer;
import com.evmetec.sablegravity.client.GravityConfigScreen;
import com.evmetec.sablegravity.client.KeyBindings;
import com.evmetec.sablegravity.gyro.GyroscopeBlock;
import com.evmetec.sablegravity.gyro.GyroscopeBlockEntity;
import com.evmetec.sablegravity.gyro.GyroscopeManager;
import com.evmetec.sablegravity.network.GravityNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SableGravity.MOD_ID)
public class SableGravity {
    public static final String MOD_ID = "sablegravity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * The supplier runs when the block registry is filled, not when this class loads, so the block
     * is built at registration time.
     */
    public static final DeferredHolder<Block, GyroscopeBlock> GYROSCOPE = BLOCKS.register("gyroscope",
            () -> new GyroscopeBlock(BlockBehaviour.Properties.of()));
    /**
     * GYROSCOPE.get() resolves here because blocks are registered before items, so the block
     * already exists when this supplier runs.
     */
    public static final DeferredHolder<Item, BlockItem> GYROSCOPE_ITEM = ITEMS.register("gyroscope",
            () -> new BlockItem(GYROSCOPE.get(), new Item.Properties()));
    /**
     * The factory reads the type back through its own holder; that lookup happens only when a
     * block entity is created, after registration has finished. build(null) passes no data-fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GyroscopeBlockEntity>> GYROSCOPE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("gyroscope",
            () -> BlockEntityType.Builder.of((pos, state) -> new GyroscopeBlockEntity(SableGravity.GYROSCOPE_BLOCK_ENTITY.get(), pos, state),
                    GYROSCOPE.get()).build(null));

    public SableGravity(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing Sable Gravity (sablegravity) for Minecraft 1.21.1 NeoForge...");

        // Register configuration
        modContainer.registerConfig(ModConfig.Type.COMMON, GravityConfig.SPEC, "sablegravity.toml");

        // Register the gyroscope block, its item and its block entity type
        BLOCKS.register(modEventBus);
        // Each register has to be attached during construction; attached later, the registry
        // events would already have fired and the holders would stay empty.
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);

        // Register Custom Payloads
        modEventBus.addListener(GravityNetwork::registerPayloads);

        // Register physics tick and level tick callbacks
        NeoForge.EVENT_BUS.addListener(GravityManager::onPrePhysicsTick);
        // Both managers hook the same pre-physics event, so the gravity and gyroscope steps run on
        // every physics tick.
        NeoForge.EVENT_BUS.addListener(GyroscopeManager::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(GyroscopeManager::onContainerReady);
        NeoForge.EVENT_BUS.addListener(PlayerGravityHandler::onLevelTick);

        // Register Client Listeners
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // These handlers reference client-only rendering classes, which is why they sit inside
            // the dist check.
            NeoForge.EVENT_BUS.addListener(DebugRenderer::onRenderLevelStage);
            NeoForge.EVENT_BUS.addListener(DebugRenderer::onRenderGui);
            
            // Supplies the screen opened from the mod list; the parent screen is passed along so
            // Done can return to it.
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new GravityConfigScreen(parent));

            // Key mappings are registered on the mod bus, while their per-tick handling runs on
            // the game bus.
            modEventBus.addListener(KeyBindings::register);
            NeoForge.EVENT_BUS.addListener(KeyBindings::onClientTick);
        }

        LOGGER.info("Sable Gravity initialized successfully!");
    }
}

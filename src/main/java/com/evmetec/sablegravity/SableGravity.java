package com.evmetec.sablegravity;

import com.evmetec.sablegravity.client.DebugRenderer;
import com.evmetec.sablegravity.client.GravityConfigScreen;
import com.evmetec.sablegravity.client.KeyBindings;
import com.evmetec.sablegravity.gyro.GyroscopeManager;
import com.evmetec.sablegravity.network.GravityNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point. It loads on both client and dedicated server, so everything that touches client
 * classes is registered only inside the client branch below.
 */
@Mod(SableGravity.MOD_ID)
public class SableGravity {
    public static final String MOD_ID = "sablegravity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public SableGravity(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing Sable Gravity (sablegravity) for Minecraft 1.21.1 NeoForge...");

        // Register configuration
        modContainer.registerConfig(ModConfig.Type.COMMON, GravityConfig.SPEC, "sablegravity.toml");

        // Register Custom Payloads
        modEventBus.addListener(GravityNetwork::registerPayloads);

        // Register physics tick and level tick callbacks
        NeoForge.EVENT_BUS.addListener(GravityManager::onPrePhysicsTick);
        // The gravity and gyroscope managers both hook the same pre-physics tick event.
        NeoForge.EVENT_BUS.addListener(GyroscopeManager::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(GyroscopeManager::onContainerReady);
        NeoForge.EVENT_BUS.addListener(PlayerGravityHandler::onLevelTick);

        // Register Client Listeners
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // DebugRenderer is client-only, so these references must stay inside the CLIENT check
            // or a dedicated server would try to load it.
            NeoForge.EVENT_BUS.addListener(DebugRenderer::onRenderLevelStage);
            NeoForge.EVENT_BUS.addListener(DebugRenderer::onRenderGui);
            
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) (container, parent) -> new GravityConfigScreen(parent));

            // Key mappings register on the mod bus, while per-tick key polling goes on the game
            // bus.
            modEventBus.addListener(KeyBindings::register);
            NeoForge.EVENT_BUS.addListener(KeyBindings::onClientTick);
        }

        LOGGER.info("Sable Gravity initialized successfully!");
    }
}

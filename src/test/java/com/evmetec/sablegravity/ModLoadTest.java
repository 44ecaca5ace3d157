/*
 * Loads the mod through SingleplayerHost and checks what its constructor registered. That covers
 * the common config file and its spec, the clientbound debug payload, the config screen factory,
 * the single key binding, and the gyroscope block with its item, default facing and block entity.
 * A second test runs the main methods of the two verification programs; it passes when both return
 * without throwing.
 */
package com.evmetec.sablegravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evmetec.sablegravity.client.GravityConfigScreen;
import com.evmetec.sablegravity.client.KeyBindings;
import com.evmetec.sablegravity.example.SingleplayerHost;
import com.evmetec.sablegravity.gyro.GyroscopeBlockEntity;
import com.evmetec.sablegravity.network.GravityNetwork;
import com.evmetec.sablegravity.test.GravityMathTest;
import com.evmetec.sablegravity.test.GyroscopeMathTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class ModLoadTest extends Hosting {

    @Test
    void constructorRegistersConfigPayloadClientPartsAndGyroscope() {
        // start is called again after Hosting's @BeforeAll, and every check below inspects the
        // container it returns.
        ModContainer container = SingleplayerHost.start();

        ModConfig config = container.getConfig(ModConfig.Type.COMMON);
        assertEquals("sablegravity.toml", config.getFileName());
        assertSame(GravityConfig.SPEC, config.getSpec());
        // The debug payload must be registered in the server-to-client direction.
        assertNotNull(PayloadRegistrar.getPlayToClient(GravityNetwork.ClientboundDebugDataPayload.TYPE));

        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory gets a null parent screen here; the check is only that it builds a
        // GravityConfigScreen.
        assertInstanceOf(GravityConfigScreen.class, factory.createScreen(container, null));
        // List equality means exactly one key mapping is registered, and it is OPEN_CONFIG_SCREEN.
        assertEquals(List.of(KeyBindings.OPEN_CONFIG_SCREEN), SingleplayerHost.KEY_MAPPINGS.getMappings());
        assertEquals(324, KeyBindings.OPEN_CONFIG_SCREEN.getKeyCode());

        assertEquals("sablegravity:gyroscope", SableGravity.GYROSCOPE.getId().toString());
        // The gyroscope item must place the very same block instance that the registry entry
        // holds.
        assertSame(SableGravity.GYROSCOPE.get(), SableGravity.GYROSCOPE_ITEM.get().getBlock());
        var state = SableGravity.GYROSCOPE.get().defaultBlockState();
        // orElseThrow fails the test if the default state has no HORIZONTAL_FACING property at
        // all; when it is present it must be north.
        assertEquals(Direction.NORTH, state.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING).orElseThrow());
        assertInstanceOf(GyroscopeBlockEntity.class, SableGravity.GYROSCOPE.get().newBlockEntity(new BlockPos(0, 0, 0), state));
    }

    @Test
    void verificationProgramsPass() {
        GravityMathTest.main(new String[0]);
        GyroscopeMathTest.main(new String[0]);
    }
}

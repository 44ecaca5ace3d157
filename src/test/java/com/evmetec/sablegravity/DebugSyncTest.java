/*
 * Tests how per-ship debug data goes from a server physics tick to ClientDebugStorage, and that
 * the debug payload's stream codec round-trips every field. pairTicked builds a fresh level of two
 * touching bodies on each call, so each call brings new UUIDs, and comparing them with the stored
 * ones shows whether the client data was replaced. Without DEBUG, data reaches the client at most
 * once every 100 ms; with DEBUG on, every tick's data arrives.
 */
package com.evmetec.sablegravity;

import static com.evmetec.sablegravity.example.SingleplayerHost.addSubLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evmetec.sablegravity.network.GravityNetwork;
import com.evmetec.sablegravity.network.GravityNetwork.ClientDebugStorage;
import com.evmetec.sablegravity.network.GravityNetwork.ClientboundDebugDataPayload;
import com.evmetec.sablegravity.network.GravityNetwork.DebugVector;
import com.evmetec.sablegravity.network.GravityNetwork.ShipDebugInfo;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class DebugSyncTest extends Hosting {

    private static Set<UUID> shown() {
        return ClientDebugStorage.getDebugData().stream().map(info -> info.uuid).collect(Collectors.toSet());
    }

    private static Set<UUID> pairTicked() {
        ServerLevel level = new ServerLevel();
        ServerSubLevel a = addSubLevel(level, "a", 1000, 0, 0, 0);
        ServerSubLevel b = addSubLevel(level, "b", 100, 4.2, 0, 0);
        physicsTick(level);
        return Set.of(a.getUniqueId(), b.getUniqueId());
    }

    @Test
    void debugInfoReachesTheClientAtMostEvery100msUnlessDebugIsOn() throws InterruptedException {
        // Sleeping past 100 ms makes sure the first tick is allowed to send, whatever an earlier
        // test sent.
        Thread.sleep(110);
        Set<UUID> first = pairTicked();
        assertEquals(first, shown());
        ShipDebugInfo info = ClientDebugStorage.getDebugData().get(0);
        // Touching bodies: the contact marker, zero long, at the target's centre.
        assertEquals(0.0, info.forces.get(0).magnitude);
        assertEquals(info.comWorld, info.forces.get(0).start);

        // This tick falls within 100 ms of the last send, so the storage still holds the first
        // pair's ids.
        pairTicked();
        assertEquals(first, shown());
        GravityConfig.DEBUG.set(true);
        // With DEBUG on, the interval no longer applies and the newest pair appears at once.
        assertEquals(pairTicked(), shown());
    }

    @Test
    void payloadSurvivesItsCodec() {
        UUID id = UUID.randomUUID();
        DebugVector vector = new DebugVector(new Vector3d(1, 2, 3), new Vector3d(4, 5, 6), 7);
        var sent = new ClientboundDebugDataPayload(List.of(
                new ShipDebugInfo(id, new Vector3d(-1, 0.5, 9), 100, 200, List.of(vector, vector)),
                new ShipDebugInfo(UUID.randomUUID(), new Vector3d(), 1, 2, List.of())));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Encodes and then decodes on the same buffer, so decoding starts from the first byte
        // written.
        ClientboundDebugDataPayload.STREAM_CODEC.encode(buf, sent);
        List<ShipDebugInfo> ships = ClientboundDebugDataPayload.STREAM_CODEC.decode(buf).ships();

        assertEquals(2, ships.size());
        ShipDebugInfo first = ships.get(0);
        assertEquals(id, first.uuid);
        assertEquals(new Vector3d(-1, 0.5, 9), first.comWorld);
        // Both masses come back as doubles, even though they were built from integer literals.
        assertEquals(List.of(100.0, 200.0), List.of(first.rawMass, first.gravityMass));
        assertEquals(new Vector3d(4, 5, 6), first.forces.get(1).end);
        assertEquals(7, first.forces.get(1).magnitude);
        assertEquals(List.of(), ships.get(1).forces);
        assertEquals(GravityNetwork.ClientboundDebugDataPayload.TYPE, sent.type());
    }
}

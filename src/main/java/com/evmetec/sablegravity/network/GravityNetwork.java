/*
 * Sends per-ship gravity debug data from the server to every connected client and keeps the latest
 * copy on the client. The server calls sendToAllClients with ShipDebugInfo records, and
 * ClientboundDebugDataPayload writes them field by field. The client handler set up in
 * registerPayloads decodes them in the same order and passes the list to ClientDebugStorage on the
 * main thread.
 */
package com.evmetec.sablegravity.network;

import com.evmetec.sablegravity.SableGravity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector3d;

public class GravityNetwork {

    public record ClientboundDebugDataPayload(List<ShipDebugInfo> ships) implements CustomPacketPayload {
        /**
         * The id combines the mod namespace with the path debug_data, and both sides must agree on
         * it for the packet to reach this codec.
         */
        public static final CustomPacketPayload.Type<ClientboundDebugDataPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath(SableGravity.MOD_ID, "debug_data")
        );
        /**
         * Encoding goes through write and decoding through the buffer constructor, so together
         * those two define the wire format.
         */
        public static final StreamCodec<FriendlyByteBuf, ClientboundDebugDataPayload> STREAM_CODEC = CustomPacketPayload.codec(
                ClientboundDebugDataPayload::write,
                ClientboundDebugDataPayload::new
        );

        public ClientboundDebugDataPayload(FriendlyByteBuf buf) {
            this(readShips(buf));
        }

        /**
         * Reads exactly the layout that write produces: a varint ship count, then for each ship a
         * UUID, three centre-of-mass doubles, raw mass, gravity mass, a varint vector count and
         * seven doubles per vector. One ship with two vectors takes 1 + 16 + 40 + 1 + 2×56 = 170
         * bytes, because counts under 128 fit in one varint byte.
         */
        private static List<ShipDebugInfo> readShips(FriendlyByteBuf buf) {
            int shipCount = buf.readVarInt();
            List<ShipDebugInfo> shipList = new ArrayList<>(shipCount);
            for (int i = 0; i < shipCount; i++) {
                UUID uuid = buf.readUUID();
                double cX = buf.readDouble();
                double cY = buf.readDouble();
                double cZ = buf.readDouble();
                double rawMass = buf.readDouble();
                double gravMass = buf.readDouble();

                int vecCount = buf.readVarInt();
                List<DebugVector> vectors = new ArrayList<>(vecCount);
                for (int j = 0; j < vecCount; j++) {
                    double sx = buf.readDouble();
                    double sy = buf.readDouble();
                    double sz = buf.readDouble();
                    double ex = buf.readDouble();
                    double ey = buf.readDouble();
                    double ez = buf.readDouble();
                    double mag = buf.readDouble();
                    vectors.add(new DebugVector(new Vector3d(sx, sy, sz), new Vector3d(ex, ey, ez), mag));
                }
                shipList.add(new ShipDebugInfo(uuid, new Vector3d(cX, cY, cZ), rawMass, gravMass, vectors));
            }
            return shipList;
        }

        /**
         * Field order here must mirror readShips exactly, or every later read on the client
         * shifts. Each vector is written as start x, y, z, then end x, y, z, then magnitude.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeVarInt(ships.size());
            for (ShipDebugInfo info : ships) {
                buf.writeUUID(info.uuid);
                buf.writeDouble(info.comWorld.x);
                buf.writeDouble(info.comWorld.y);
                buf.writeDouble(info.comWorld.z);
                buf.writeDouble(info.rawMass);
                buf.writeDouble(info.gravityMass);

                buf.writeVarInt(info.forces.size());
                for (DebugVector v : info.forces) {
                    buf.writeDouble(v.start.x);
                    buf.writeDouble(v.start.y);
                    buf.writeDouble(v.start.z);
                    buf.writeDouble(v.end.x);
                    buf.writeDouble(v.end.y);
                    buf.writeDouble(v.end.z);
                    buf.writeDouble(v.magnitude);
                }
            }
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Holds one ship's debug snapshot: its centre of mass in world coordinates, both mass figures
     * and the force vectors. The list reference is stored as given, not copied.
     */
    public static class ShipDebugInfo {
        public final UUID uuid;
        public final Vector3d comWorld;
        public final double rawMass;
        public final double gravityMass;
        public final List<DebugVector> forces;

        public ShipDebugInfo(UUID uuid, Vector3d comWorld, double rawMass, double gravityMass, List<DebugVector> forces) {
            this.uuid = uuid;
            this.comWorld = comWorld;
            this.rawMass = rawMass;
            this.gravityMass = gravityMass;
            this.forces = forces;
        }
    }

    public static class DebugVector {
        public final Vector3d start;
        public final Vector3d end;
        public final double magnitude;

        public DebugVector(Vector3d start, Vector3d end, double magnitude) {
            this.start = start;
            this.end = end;
            this.magnitude = magnitude;
        }
    }

    /**
     * Registers the payload as server-to-client only, under protocol version 1.0.0. The handler
     * uses enqueueWork so that the storage update runs on the receiving side's main thread.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("1.0.0");
        registrar.playToClient(
                ClientboundDebugDataPayload.TYPE,
                ClientboundDebugDataPayload.STREAM_CODEC,
                (ClientboundDebugDataPayload payload, IPayloadContext context) -> {
                    context.enqueueWork(() -> ClientDebugStorage.update(payload.ships()));
                }
        );
    }

    public static void sendToAllClients(List<ShipDebugInfo> ships) {
        // Null or empty lists send nothing, so clients are never cleared this way and keep the
        // last non-empty data they received.
        if (ships == null || ships.isEmpty()) return;
        try {
            // Any exception from building or sending the packet is caught and dropped, so a failed
            // broadcast never reaches the caller.
            PacketDistributor.sendToAllPlayers(new ClientboundDebugDataPayload(ships));
        } catch (Exception ignored) {}
    }

    /**
     * Holds the latest list received on the client. Both methods lock on the class and copy the
     * list, so a list that has already been returned never changes when new data arrives. The
     * ShipDebugInfo objects inside the list are shared between copies.
     */
    public static class ClientDebugStorage {
        private static List<ShipDebugInfo> currentDebugData = new ArrayList<>();

        public static synchronized void update(List<ShipDebugInfo> ships) {
            currentDebugData = new ArrayList<>(ships);
        }

        public static synchronized List<ShipDebugInfo> getDebugData() {
            return new ArrayList<>(currentDebugData);
        }
    }
}

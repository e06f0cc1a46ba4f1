/*
 * Checks that a shadow entity built through the proxy factory sends spawn, metadata, teleport and
 * destroy packets to its trackers on one server build. A subclass overrides version() to rerun the
 * same checks on another build. While the static raw-packet flag is off, packets go through the
 * protocol manager as containers, and the manager records them here. Once the flag is on, the
 * second move goes out as a hand-built wire packet, so the test reads both recorded lists. One
 * tracker's player leaves before anything is sent, which shows what an offline player receives.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.injector.netty.WirePacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShadowFallingBlockTest {
    /**
     * Server build the test boots. Subclasses return another build to rerun every check in this
     * class.
     */
    String version() {
        return "v1_20_R3";
    }

    @Test
    void sendsSpawnMovesAndDestroyToTrackers(@TempDir Path dir) {
        CraftServer server = TestServer.start(dir, version());
        try {
            Player p = server.join("P");
            Player q = server.join("Q");
            // Q leaves before any shadow packet, so Q's tracker stands for a player who is no
            // longer online.
            server.console("quit Q");
            World world = server.getWorlds().get(0);
            ProtocolManager manager = ProtocolLibrary.getProtocolManager();
            // Drops the packets from the joins, so the indices below start at the shadow's own
            // spawn.
            manager.clearSentPackets();
            List<TrackedEntity> trackers = List.of(new TrackedEntity(p), new TrackedEntity(q));
            // Expected Y in every packet: the entity sits 0.35 above the block Y of 64, so the
            // spawn and both moves report 64.35.
            double y = 64 + 0.35D;

            ShadowEntity shadow = (ShadowEntity) ProxyFactory.newInstance(ShadowEntity.class, new Location(world, 10, 64, 10));
            shadow.sendSpawn(trackers);
            shadow.moveTo(11, 64, 10, trackers);
            // From here on, moves skip packet containers. The flag is static, so the finally block
            // must reset it, or later tests would send raw packets too.
            RuntimeFlags.rawPackets = true;
            shadow.moveTo(12, 64, 10, trackers);
            shadow.sendDestroy(trackers);

            List<PacketContainer> sent = manager.getSentPackets(p);
            // Spawn, metadata, the first teleport and the destroy. The second teleport appears
            // only among the wire packets.
            assertEquals(4, sent.size());
            PacketContainer spawn = sent.get(0);
            assertEquals(PacketType.Play.Server.SPAWN_ENTITY, spawn.getType());
            // Entity id taken from the spawn. Every later packet, wire packet included, must carry
            // the same id.
            int id = (int) spawn.getModifier().read(0);
            assertEquals(List.of(10.0, y, 10.0), List.of(spawn.getModifier().read(1), spawn.getModifier().read(2), spawn.getModifier().read(3)));
            assertEquals(Material.BARRIER, ((IBlockData) spawn.getModifier().read(4)).getBlock().getMaterial());
            PacketContainer meta = sent.get(1);
            assertEquals(PacketType.Play.Server.ENTITY_METADATA, meta.getType());
            assertEquals(id, meta.getModifier().read(0));
            List<?> items = (List<?>) meta.getModifier().read(1);
            assertEquals(1, items.size());
            assertEquals(true, ((DataWatcher.Item<?>) items.get(0)).value());
            PacketContainer teleport = sent.get(2);
            assertEquals(PacketType.Play.Server.ENTITY_TELEPORT, teleport.getType());
            assertEquals(List.of(id, 11.0, y, 10.0), List.of(teleport.getModifier().read(0), teleport.getModifier().read(1), teleport.getModifier().read(2), teleport.getModifier().read(3)));
            assertEquals(PacketType.Play.Server.ENTITY_DESTROY, sent.get(3).getType());
            assertArrayEquals(new int[]{id}, (int[]) sent.get(3).getModifier().read(0));

            List<WirePacket> wire = manager.getSentWirePackets(p);
            assertEquals(1, wire.size());
            assertEquals(EntityDataType.TELEPORT_PACKET_ID, wire.get(0).getId());
            ByteBuf body = Unpooled.wrappedBuffer(wire.get(0).getBytes());
            int readId = 0;
            // Decodes the VarInt entity id: seven bits per byte, low bits first, for as long as
            // the high bit is set. b starts at 0x80 so the loop runs at least once. Example: bytes
            // 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300.
            for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                b = body.readByte();
                readId |= (b & 0x7F) << shift;
            }
            assertEquals(id, readId);
            assertEquals(List.of(12.0, y, 10.0), List.of(body.readDouble(), body.readDouble(), body.readDouble()));
            // After the three coordinates come two zero bytes and a false boolean, and
            // readableBytes then proves nothing trails them.
            assertEquals(List.of((byte) 0, (byte) 0, false), List.of(body.readByte(), body.readByte(), body.readBoolean()));
            assertEquals(0, body.readableBytes());

            // the offline tracker only gets the destroy
            assertEquals(List.of(PacketType.Play.Server.ENTITY_DESTROY), manager.getSentPackets(q).stream().map(PacketContainer::getType).toList());
            assertTrue(manager.getSentWirePackets(q).isEmpty());
            // The proxy factory must have built the shadow without logging a constructor lookup
            // failure.
            assertFalse(String.join("\n", server.getConsoleLines()).contains("Failed to get constructor for shadow."));
        } finally {
            RuntimeFlags.rawPackets = false;
            server.shutdown();
        }
    }
}

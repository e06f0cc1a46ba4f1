/*
 * Keeps a falling-block entity built with a barrier block state on v1_20_R3 and shows it to
 * tracked players through packets alone. The constructor builds the entity through a reflected
 * constructor. sendSpawn, moveTo and sendDestroy then send spawn and metadata, teleport, and
 * destroy packets to each TrackedEntity in the given list. The y coordinate is raised by 0.35 at
 * creation and in every teleport. moveTo sends either a reused ProtocolLib container or a
 * hand-built buffer, chosen by RuntimeFlags.rawPackets.
 */
package app.compat;

import com.comphenix.protocol.PacketType.Play.Server;
import com.comphenix.protocol.events.PacketContainer;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.item.EntityFallingBlock;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.util.CraftMagicNumbers;
import org.bukkit.entity.Player;

@NmsImplementation(type = ShadowEntity.class, version = Version.v1_20_R3)
public class ShadowFallingBlock120R3 extends ShadowEntity {
   /**
    * The constructor is resolved once per class load, by the parameter types World, three doubles
    * and IBlockData.
    */
   private static final Constructor spawnConstructor = ReflectionUtil.getConstructor(EntityFallingBlock.class, new Class[]{World.class, Double.TYPE, Double.TYPE, Double.TYPE, IBlockData.class});
   private EntityFallingBlock fallingBlock;

   public ShadowFallingBlock120R3(Location location) {
      this.position = new Position(location.getX(), location.getY() + 0.35D, location.getZ());

      // NullPointerException is caught with the reflection errors, which covers a null
      // constructor; after any failure fallingBlock stays null.
      try {
         WorldServer nmsWorld = ((CraftWorld)location.getWorld()).getHandle();
         // The entity is placed at the stored position, so it starts at the raised y.
         this.fallingBlock = (EntityFallingBlock)spawnConstructor.newInstance(new Object[]{nmsWorld, this.position.x, this.position.y, this.position.z, CraftMagicNumbers.getBlock(Material.BARRIER).o()});
         this.fallingBlock.e(true);
      } catch (NullPointerException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
         ConsoleLog.error("Failed to get constructor for shadow.");
         e.printStackTrace();
      }

   }

   @Override
   public void sendSpawn(List trackers) {
      // Both packets are built once and shared by all trackers; a tracker that is not online gets
      // neither, and spawn always precedes metadata.
      Packet spawnPacket = this.fallingBlock.dj();
      PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(this.fallingBlock.aj(), this.fallingBlock.an().c());

      for(int i = 0; i < trackers.size(); ++i) {
         TrackedEntity tracker = (TrackedEntity)trackers.get(i);
         if (tracker.isOnline()) {
            this.sendPacket(tracker.player, spawnPacket);
            this.sendPacket(tracker.player, metaPacket);
         }
      }

   }

   @Override
   public void sendDestroy(List trackers) {
      // One destroy packet, built from the same int used in the metadata packet, is shared by
      // every listed tracker.
      PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.fallingBlock.aj()});

      for(int i = 0; i < trackers.size(); ++i) {
         TrackedEntity tracker = (TrackedEntity)trackers.get(i);
         this.sendPacket(tracker.player, destroyPacket);
      }

   }

   @Override
   public void moveTo(double x, double y, double z, List trackers) {
      // An exact repeat of the stored coordinates sends nothing; otherwise the position is updated
      // before any packet is built.
      if (x != this.position.x || y != this.position.y || z != this.position.z) {
         this.position.set(x, y, z);

         for(int i = 0; i < trackers.size(); ++i) {
            TrackedEntity tracker = (TrackedEntity)trackers.get(i);
            // Only trackers that are both online and tracked receive a teleport.
            if (tracker.isOnline() && tracker.isTracked()) {
               if (!RuntimeFlags.rawPackets) {
                  // The container is created once per instance and keeps the entity int in field
                  // 0; only the coordinate fields are rewritten for each tracker.
                  if (this.teleportPacket == null) {
                     this.teleportPacket = new PacketContainer(Server.ENTITY_TELEPORT);
                     this.teleportPacket.getModifier().write(0, this.fallingBlock.aj());
                  }

                  this.teleportPacket.getModifier().write(1, x);
                  this.teleportPacket.getModifier().write(2, y + 0.35D);
                  this.teleportPacket.getModifier().write(3, z);
                  this.sendPacketContainer(tracker.player, this.teleportPacket);
               } else {
                  // Writes the teleport packet by hand
                  PacketDataSerializer buffer = new PacketDataSerializer(Unpooled.buffer(30));
                  // A new buffer is made for each tracker, and the same 0.35 offset as on the
                  // container path is applied to y.
                  buffer.k(EntityDataType.TELEPORT_PACKET_ID);
                  buffer.c(this.fallingBlock.aj());
                  buffer.a(x);
                  buffer.a(y + 0.35D);
                  buffer.a(z);
                  buffer.k(0);
                  buffer.k(0);
                  buffer.a(false);
                  PacketSender.sendBuffer(tracker.player, buffer);
               }
            }
         }
      }

   }

   /**
    * Sends a server packet through the PacketSender singleton; spawn and destroy go this way, and
    * teleports do not.
    */
   public void sendPacket(Player player, Packet packet) {
      PacketSender.getInstance().sendPacket(player, packet);
   }
}

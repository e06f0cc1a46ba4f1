/*
 * Tests CustomEntityManager on a server started by EntityContent.start with its demo models
 * loaded. It covers the model registry, spawning, attaching and restoring entities, and finding
 * renderers by base entity id or part id. It also covers which spawn, teleport and destroy packets
 * each player is sent, read back from ProtocolLibrary's recorded packets, and seating players on
 * models. Each test gets its own server and fetches the manager singleton after start, and the
 * server is shut down after each test.
 */
package app.compat;

import static app.compat.EntityContent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType.Play.Server;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomEntityTest
{
    @TempDir
    Path dir;
    CraftServer server;
    CustomEntityManager manager;

    @BeforeEach
    void start() throws Exception
    {
        server = EntityContent.start(dir);
        manager = CustomEntityManager.getInstance();
    }

    @AfterEach
    void stop()
    {
        server.shutdown();
    }

    /**
     * Spawns a plain zombie at (x, 64, 0), used as the base for attach and restore.
     */
    private LivingEntity zombie(double x)
    {
        return (LivingEntity) world().spawnEntity(at(x, 64, 0), EntityType.ZOMBIE);
    }

    @Test
    void modelsAreRegisteredAndListed()
    {
        assertNotNull(manager.getModel("demo:crate"));
        assertEquals(List.of("demo:crate", "demo:statue"), manager.findModelIds("demo", false).stream().sorted().toList());
        // The full list includes the emote model demo:wave and the internal player model, but
        // getModelIds(false) leaves demo:wave out.
        assertTrue(manager.getAllModelIds().containsAll(List.of("demo:crate", "demo:wave", "_iainternal:player")));
        assertFalse(manager.getModelIds(false).contains("demo:wave"));

        // A model registered from this file is not stored, and a lookup in its namespace returns
        // the single entry MobNotFound.
        register("nope", "demo/models/entity/nope.json");
        assertNull(manager.getModel("demo:nope"));
        assertEquals(List.of("MobNotFound"), manager.findModelIds("nope", false));
    }

    @Test
    void entitiesAreSpawnedAttachedRestoredAndRemoved()
    {
        EmoteRenderer crate = manager.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        LivingEntity base = crate.getEntity();
        assertEquals(EntityType.ZOMBIE, base.getType());
        // The model id is written into the base entity's persistent data, and restoreEntity reads
        // it back later.
        assertEquals("demo:crate", base.getPersistentDataContainer().get(CustomEntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING));
        assertEquals(1, manager.getEntityCount());
        assertTrue(manager.isTrackedEntity(base));
        int partId = crate.getSubEntities().get(0).entityId;
        assertSame(crate, manager.getEntityByEntityId(base.getEntityId()));
        // Lookup by entity id accepts both the base id and a part's id.
        assertSame(crate, manager.getEntityByEntityId(partId));
        assertSame(crate, manager.findNearestEntity(at(3, 64, 0)));
        // The renderer is found from 3 blocks away but not from 300.
        assertNull(manager.findNearestEntity(at(300, 64, 0)));

        // An unknown id, the internal player model and an emote model are all refused by
        // spawnEntity, so the count stays at 1.
        assertNull(manager.spawnEntity("demo:nope", null, at(0, 64, 0), true, false, false));
        assertNull(manager.spawnEntity("_iainternal:player", null, at(0, 64, 0), true, false, false));
        assertNull(manager.spawnEntity("demo:wave", null, at(0, 64, 0), true, false, false));
        assertEquals(1, manager.getEntityCount());

        LivingEntity attached = zombie(5);
        manager.attachEntity("demo:crate", attached, true);
        // Attaching the same model to the same entity a second time adds nothing, so the count
        // goes only from 1 to 2.
        manager.attachEntity("demo:crate", attached, true);
        assertEquals(2, manager.getEntityCount());

        LivingEntity restored = zombie(8);
        CustomEntityManager.setCustomEntityId(restored, "demo:crate");
        CustomEntityManager.setCustomEntitySkin(restored, "Steve");
        // The restored renderer takes the skin stored on the entity. An id with no model gives
        // null and adds nothing, which leaves the count at 3.
        assertEquals("Steve", manager.restoreEntity(restored).getSkinName());
        LivingEntity gone = zombie(9);
        CustomEntityManager.setCustomEntityId(gone, "demo:gone");
        assertNull(manager.restoreEntity(gone));
        assertEquals(3, manager.getEntityCount());

        base.remove();
        // The manager drops the removed base only after ticks run. The part-id lookup keeps
        // working until unregisterSubEntities is called.
        server.tick(11);
        assertEquals(2, manager.getEntityCount());
        assertFalse(manager.isTrackedEntity(base));
        assertSame(crate, manager.getEntityBySubId(partId));
        manager.unregisterSubEntities(crate);
        assertNull(manager.getEntityBySubId(partId));
    }

    @Test
    void entitiesAreShownToPlayersAndHidden()
    {
        EmoteRenderer crate = manager.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        List<Integer> ids = partIds(crate);
        assertEquals(3, ids.size());
        Player a = server.join("A");
        // A player who joins later is sent spawn packets for the three parts, in the order partIds
        // returns them.
        assertEquals(ids, sentIds(a, Server.SPAWN_ENTITY));

        // Clears the recorded packets so the checks below see only what refresh, hide and show
        // send.
        ProtocolLibrary.getProtocolManager().clearSentPackets();
        manager.refreshEntitiesFor(a);
        assertTrue(sentIds(a, Server.ENTITY_TELEPORT).containsAll(ids));
        manager.hideAllEntitiesFrom(a);
        assertEquals(ids, sentIds(a, Server.ENTITY_DESTROY));
        manager.showEntitiesToPlayer(a);
        assertEquals(ids, sentIds(a, Server.SPAWN_ENTITY));

        // A player-scoped entity is sent only to the listed players.
        EmoteRenderer scoped = manager.spawnPlayerScopedEntity("demo:crate", at(2, 64, 0), null, List.of(a), true, false, false, null);
        assertTrue(sentIds(a, Server.SPAWN_ENTITY).containsAll(partIds(scoped)));
        Player b = server.join("B");
        // The ticks and the async wait let B's join show existing entities. B gets the crate's
        // parts and none of the scoped entity's.
        server.tick(21);
        server.awaitAsync();
        assertTrue(sentIds(b, Server.SPAWN_ENTITY).containsAll(ids));
        assertTrue(Collections.disjoint(sentIds(b, Server.SPAWN_ENTITY), partIds(scoped)));

        // clearAll both empties the manager and sends destroy packets to players who saw the
        // entities.
        manager.clearAll();
        assertEquals(0, manager.getEntityCount());
        assertTrue(sentIds(b, Server.ENTITY_DESTROY).containsAll(ids));
    }

    @Test
    void playersRideSeatsAndAreReleased()
    {
        world().getBlockAt(0, 64, 0).setType(Material.STONE);
        EmoteRenderer crate = manager.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        Player a = server.join("A");
        a.teleport(at(0.5, 100, 0.5));
        // The last MOUNT packet names the root seat's entity, with the player as its only
        // passenger. Mounting again while seated returns false.
        assertTrue(manager.mountToEntity(a, crate));
        assertTrue(manager.hasPassenger(a));
        assertTrue(manager.isPassengerOf(a, crate));
        MountSeat seat = crate.getRootSeat();
        List<PacketContainer> mounts = ProtocolLibrary.getProtocolManager().getSentPackets(a).stream()
                .filter(packet -> packet.getType() == Server.MOUNT).toList();
        assertEquals(seat.entity.entityId, mounts.get(mounts.size() - 1).getIntegers().read(0));
        assertArrayEquals(new int[]{a.getEntityId()}, mounts.get(mounts.size() - 1).getSpecificModifier(int[].class).read(0));
        assertFalse(manager.mountToEntity(a, crate));

        Player b = server.join("B");
        // Mounting on demo:statue fails, so B gains no passenger state.
        assertFalse(manager.mountToEntity(b, manager.spawnEntity("demo:statue", null, at(4, 64, 0), true, false, false)));
        assertFalse(manager.hasPassenger(b));

        // Releasing passengers also deactivates the seat.
        manager.releasePassengers(crate);
        assertFalse(manager.hasPassenger(a));
        assertFalse(seat.isActive());

        manager.mountToEntity(a, crate);
        // With false the player is dismounted and moved at once. With true the move waits for the
        // next tick, so y stays at 100 until the tick runs.
        manager.teleportToSafeLocation(a, false);
        assertEquals(65.5, a.getLocation().getY());
        assertFalse(manager.hasPassenger(a));
        a.teleport(at(0.5, 100, 0.5));
        manager.teleportToSafeLocation(a, true);
        assertEquals(100, a.getLocation().getY());
        server.tick(1);
        assertEquals(65.5, a.getLocation().getY());
    }
}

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
    CustomEntityManager m;

    @BeforeEach
    void start() throws Exception
    {
        server = EntityContent.start(dir);
        m = CustomEntityManager.getInstance();
    }

    @AfterEach
    void stop()
    {
        server.shutdown();
    }

    private LivingEntity zombie(double x)
    {
        return (LivingEntity) world().spawnEntity(at(x, 64, 0), EntityType.ZOMBIE);
    }

    @Test
    void modelsAreRegisteredAndListed()
    {
        assertNotNull(m.getModel("demo:crate"));
        assertEquals(List.of("demo:crate", "demo:statue"), m.findModelIds("demo", false).stream().sorted().toList());
        assertTrue(m.getAllModelIds().containsAll(List.of("demo:crate", "demo:wave", "_iainternal:player")));
        assertFalse(m.getModelIds(false).contains("demo:wave"));

        register("nope", "demo/models/entity/nope.json");
        assertNull(m.getModel("demo:nope"));
        assertEquals(List.of("MobNotFound"), m.findModelIds("nope", false));
    }

    @Test
    void entitiesAreSpawnedAttachedRestoredAndRemoved()
    {
        EmoteRenderer crate = m.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        LivingEntity base = crate.getEntity();
        assertEquals(EntityType.ZOMBIE, base.getType());
        assertEquals("demo:crate", base.getPersistentDataContainer().get(CustomEntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING));
        assertEquals(1, m.getEntityCount());
        assertTrue(m.isTrackedEntity(base));
        int partId = crate.getSubEntities().get(0).entityId;
        assertSame(crate, m.getEntityByEntityId(base.getEntityId()));
        assertSame(crate, m.getEntityByEntityId(partId));
        assertSame(crate, m.findNearestEntity(at(3, 64, 0)));
        assertNull(m.findNearestEntity(at(300, 64, 0)));

        assertNull(m.spawnEntity("demo:nope", null, at(0, 64, 0), true, false, false));
        assertNull(m.spawnEntity("_iainternal:player", null, at(0, 64, 0), true, false, false));
        assertNull(m.spawnEntity("demo:wave", null, at(0, 64, 0), true, false, false));
        assertEquals(1, m.getEntityCount());

        LivingEntity z2 = zombie(5);
        m.attachEntity("demo:crate", z2, true);
        m.attachEntity("demo:crate", z2, true);
        assertEquals(2, m.getEntityCount());

        LivingEntity z3 = zombie(8);
        CustomEntityManager.setCustomEntityId(z3, "demo:crate");
        CustomEntityManager.setCustomEntitySkin(z3, "Steve");
        assertEquals("Steve", m.restoreEntity(z3).getSkinName());
        LivingEntity z4 = zombie(9);
        CustomEntityManager.setCustomEntityId(z4, "demo:gone");
        assertNull(m.restoreEntity(z4));
        assertEquals(3, m.getEntityCount());

        base.remove();
        server.tick(11);
        assertEquals(2, m.getEntityCount());
        assertFalse(m.isTrackedEntity(base));
        assertSame(crate, m.getEntityBySubId(partId));
        m.unregisterSubEntities(crate);
        assertNull(m.getEntityBySubId(partId));
    }

    @Test
    void entitiesAreShownToPlayersAndHidden()
    {
        EmoteRenderer crate = m.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        List<Integer> ids = partIds(crate);
        assertEquals(3, ids.size());
        Player a = server.join("A");
        assertEquals(ids, sentIds(a, Server.SPAWN_ENTITY));

        ProtocolLibrary.getProtocolManager().clearSentPackets();
        m.refreshEntitiesFor(a);
        assertTrue(sentIds(a, Server.ENTITY_TELEPORT).containsAll(ids));
        m.hideAllEntitiesFrom(a);
        assertEquals(ids, sentIds(a, Server.ENTITY_DESTROY));
        m.showEntitiesToPlayer(a);
        assertEquals(ids, sentIds(a, Server.SPAWN_ENTITY));

        EmoteRenderer scoped = m.spawnPlayerScopedEntity("demo:crate", at(2, 64, 0), null, List.of(a), true, false, false, null);
        assertTrue(sentIds(a, Server.SPAWN_ENTITY).containsAll(partIds(scoped)));
        Player b = server.join("B");
        server.tick(21);
        server.awaitAsync();
        assertTrue(sentIds(b, Server.SPAWN_ENTITY).containsAll(ids));
        assertTrue(Collections.disjoint(sentIds(b, Server.SPAWN_ENTITY), partIds(scoped)));

        m.clearAll();
        assertEquals(0, m.getEntityCount());
        assertTrue(sentIds(b, Server.ENTITY_DESTROY).containsAll(ids));
    }

    @Test
    void playersRideSeatsAndAreReleased()
    {
        world().getBlockAt(0, 64, 0).setType(Material.STONE);
        EmoteRenderer crate = m.spawnEntity("demo:crate", null, at(0, 64, 0), true, false, false);
        Player a = server.join("A");
        a.teleport(at(0.5, 100, 0.5));
        assertTrue(m.mountToEntity(a, crate));
        assertTrue(m.hasPassenger(a));
        assertTrue(m.isPassengerOf(a, crate));
        MountSeat seat = crate.getRootSeat();
        List<PacketContainer> mounts = ProtocolLibrary.getProtocolManager().getSentPackets(a).stream()
                .filter(packet -> packet.getType() == Server.MOUNT).toList();
        assertEquals(seat.entity.entityId, mounts.get(mounts.size() - 1).getIntegers().read(0));
        assertArrayEquals(new int[]{a.getEntityId()}, mounts.get(mounts.size() - 1).getSpecificModifier(int[].class).read(0));
        assertFalse(m.mountToEntity(a, crate));

        Player b = server.join("B");
        assertFalse(m.mountToEntity(b, m.spawnEntity("demo:statue", null, at(4, 64, 0), true, false, false)));
        assertFalse(m.hasPassenger(b));

        m.releasePassengers(crate);
        assertFalse(m.hasPassenger(a));
        assertFalse(seat.isActive());

        m.mountToEntity(a, crate);
        m.teleportToSafeLocation(a, false);
        assertEquals(65.5, a.getLocation().getY());
        assertFalse(m.hasPassenger(a));
        a.teleport(at(0.5, 100, 0.5));
        m.teleportToSafeLocation(a, true);
        assertEquals(100, a.getLocation().getY());
        server.tick(1);
        assertEquals(65.5, a.getLocation().getY());
    }
}

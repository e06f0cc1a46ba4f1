/*
 * Tests emotes from loading to playing. At enable the player model and emote settings are loaded,
 * and their success and error messages are checked in console output. Emotes are then played on
 * players, where PlayerEmotePlayEvent and PlayerEmoteEndEvent are recorded by a registered
 * listener that can cancel plays. Emotes are also played on attached entities, which either run in
 * place or swap to the model that has the emote and back. Last come emote values stored per player
 * and clamped to a range. Each test starts its own server through EntityContent.start and fetches
 * the manager singleton.
 */
package app.compat;

import static app.compat.EntityContent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType.Play.Server;
import com.comphenix.protocol.ProtocolLibrary;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.PlayerEmoteEndEvent;
import dev.lone.itemsadder.api.Events.PlayerEmotePlayEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayerBase;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmoteTest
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

    /** Records emote events as "play name" / "CAUSE name"; cancels plays while cancel is set. */
    static class Events implements Listener
    {
        final List<String> seen = new ArrayList<>();
        /**
         * While true, each play event is cancelled, so playEmote reports CANCELLED.
         */
        boolean cancel;

        @EventHandler
        public void onPlay(PlayerEmotePlayEvent event)
        {
            seen.add("play " + event.getEmoteName());
            event.setCancelled(cancel);
        }

        @EventHandler
        public void onEnd(PlayerEmoteEndEvent event)
        {
            seen.add(event.getCause() + " " + event.getEmoteName());
        }
    }

    @Test
    void animationsAndEmoteSettingsLoadAtEnable()
    {
        List<String> console = server.getConsoleLines();
        // The expected lines mix successes with reported mistakes, so one enable run exercises
        // both paths.
        for (String line : List.of("Loaded player model demo:wave", "------ Loaded custom player model with emotes: demo:wave",
                "Missing id for emote 'missing_id'. File:", "Unknown emote 'ghost'. File:", "Found both '.player_advanced_animations'",
                "Failed to load player animations from file"))
            assertTrue(console.stream().anyMatch(l -> l.contains(line)), line);
        assertTrue(manager.hasPlayerModel());
        // The player model holds idle and dance. The emote names are dance and wave_hello, from
        // both the player model and demo:wave.
        assertEquals(Set.of("idle", "dance"), Set.copyOf(manager.getPlayerModel().model.getAnimationsNames()));
        assertEquals(Set.of("dance", "wave_hello"), Set.copyOf(manager.getEmoteNames()));
        Emote wave = manager.getModel("demo:wave").model.emotes.get("wave_hello");
        assertTrue(wave.canPlayerMove && wave.hideHelmet && wave.requiresGround);
        assertFalse(wave.hideMainHand || wave.cancelOnSneak);
        assertTrue(wave.cancelOnTakeDamage && wave.cancelInAir);
        assertEquals(2, wave.frame);
        // cheer has 10 frames.
        assertEquals(10, manager.getModel("demo:wave").model.animations.get("cheer").length);

        // After clearModels, rebuilding the index leaves both the emote ids and the emote models
        // empty.
        manager.rebuildEmoteIndex();
        assertEquals(List.of("demo:wave"), manager.getEmoteModelIds());
        manager.clearModels();
        manager.rebuildEmoteIndex();
        assertTrue(manager.getEmoteModelIds().isEmpty() && manager.getEmoteModels().isEmpty());
    }

    @Test
    void emotesPlayAndEndWithEvents() throws Exception
    {
        Events events = new Events();
        Bukkit.getPluginManager().registerEvents(events, Main.getInstance());
        Player a = server.join("A");
        ((CraftPlayerBase) a).setOnGround(true);

        // wave_hello requires ground, so the player is marked on ground first. Off ground, the
        // same call returns CANCELLED below.
        assertEquals(EmoteResult.PLAY, manager.playEmote(a, "wave_hello"));
        RenderSession session = manager.getEmotePlayer(a);
        assertEquals("demo:wave", session.renderer.getModelId());
        assertEquals(1, manager.getEntityCount());
        // The session ends on its own. The end event cause is FINISHED, the session is marked
        // closed, and its entity is removed.
        tickUntil(server, () -> manager.getEmotePlayer(a) == null);
        assertEquals(List.of("play wave_hello", "FINISHED wave_hello"), events.seen);
        assertTrue(session.closed.get());
        assertEquals(0, manager.getEntityCount());
        assertTrue(ProtocolLibrary.getProtocolManager().getSentPackets(a).stream()
                .anyMatch(p -> p.getType() == Server.CUSTOM_PAYLOAD && p.getIntegers().read(0) == -1));

        events.seen.clear();
        manager.playEmote(a, "wave_hello");
        // Playing again while an emote runs replaces it, and the replaced one ends with STOP.
        manager.playEmote(a, "wave_hello");
        assertTrue(manager.stopPlayerEmote(a));
        // With nothing playing, stopping returns false.
        assertFalse(manager.stopPlayerEmote(a));
        // The wait and ticks let the queued end events reach the listener before the list is
        // checked.
        Thread.sleep(700);
        server.tick(2);
        assertEquals(List.of("play wave_hello", "play wave_hello", "STOP wave_hello", "STOP wave_hello"), events.seen);

        assertEquals(EmoteResult.UNKNOWN_EMOTE, manager.playEmote(a, "nope"));
        ((CraftPlayerBase) a).setOnGround(false);
        assertEquals(EmoteResult.CANCELLED, manager.playEmote(a, "wave_hello"));
        ((CraftPlayerBase) a).setOnGround(true);
        events.cancel = true;
        // A cancelled play leaves no entity and no session.
        assertEquals(EmoteResult.CANCELLED, manager.playEmote(a, "wave_hello"));
        assertEquals(0, manager.getEntityCount());
        assertNull(manager.getEmotePlayer(a));

        // the first emote ends and queues its finish; a new emote starts before that runs
        events.cancel = false;
        events.seen.clear();
        manager.playEmote(a, "wave_hello");
        EmoteRenderer first = manager.getEmoteEntity(a);
        long start = first.currentTick;
        // Waits up to 300 × 10 ms for the first emote to advance 12 ticks before the second play
        // starts.
        for (int i = 0; i < 300 && first.currentTick < start + 12; ++i)
            Thread.sleep(10);
        manager.playEmote(a, "wave_hello");
        RenderSession second = manager.getEmotePlayer(a);
        server.tick(2);
        assertSame(second, manager.getEmotePlayer(a));
        // The second session survives the first one's queued finish, and the first emote is
        // reported as STOP, not FINISHED.
        assertEquals(List.of("play wave_hello", "play wave_hello", "STOP wave_hello"), events.seen);
    }

    @Test
    void entityEmotesPlayInPlaceOrSwapModels() throws Exception
    {
        LivingEntity zombie = (LivingEntity) world().spawnEntity(at(0, 64, 0), EntityType.ZOMBIE);
        CustomEntityManager.setCustomEntitySkin(zombie, "Steve");
        EmoteRenderer player = manager.attachEntity("_iainternal:player", zombie, true);

        // The player model lacks wave_hello, so the entity swaps to demo:wave. Once the emote ends
        // it returns to the player model running idle, with its skin kept.
        EmoteOptions swapped = CustomEntityManager.playEntityEmote(player, "wave_hello");
        assertTrue(swapped.played && swapped.swapped);
        assertEquals("demo:wave", swapped.modelId);
        assertEquals("demo:wave", manager.getEntity(zombie).getModelId());
        tickUntil(server, () -> CustomEntityManager.isPlayerModelEntity(manager.getEntity(zombie)));
        EmoteRenderer back = manager.getEntity(zombie);
        assertEquals("_iainternal:player", back.getModelId());
        assertEquals("idle", back.baseEntity.getName(null));
        assertEquals("Steve", back.getSkinName());

        EmoteRenderer wave = manager.attachEntity("demo:wave", zombie, true);
        // demo:wave has the emote itself, so it plays on the same renderer with no swap and no
        // model id.
        EmoteOptions inPlace = CustomEntityManager.playEntityEmote(wave, "wave_hello");
        assertTrue(inPlace.played);
        assertFalse(inPlace.swapped);
        assertNull(inPlace.modelId);
        assertSame(wave, manager.getEntity(zombie));
        assertEquals("wave_hello", wave.baseEntity.getName(null));

        // An unknown emote neither plays nor swaps, and the renderer stays in place.
        EmoteOptions unknown = CustomEntityManager.playEntityEmote(wave, "nope");
        assertFalse(unknown.played || unknown.swapped);
        assertSame(wave, manager.getEntity(zombie));
    }

    @Test
    void emoteValuesAreClampedStoredAndHeard()
    {
        EmoteDefinition wave = EmoteManager.instance().getDefinition("wave_hello");
        Player a = server.join("A");
        EmoteValueStore store = PackFileLocator.instance().valueStore;
        // Before any set, loadValue returns 2 rather than the -1 fallback.
        assertEquals(2, store.loadValue(a, "wave_hello", -1));
        // Values are clamped to 2..10 and the clamped value is stored: 15 becomes 10 and -3
        // becomes 2.
        assertEquals(10, wave.setValue(15, a));
        assertEquals(10, store.loadValue(a, "wave_hello", -1));
        assertEquals(2, wave.setValue(-3, a));

        List<String> heard = new ArrayList<>();
        // Listeners get the definition, the player and the value passed to firePlay.
        wave.addPlayListener((definition, player, value) -> heard.add(definition.getName() + " " + player.getName() + " " + value));
        wave.firePlay(a, 2);
        assertEquals(List.of("wave_hello A 2"), heard);

        // With the same bound 5 given twice, every input clamps to 5.
        ValueEmote inverted = new ValueEmote("demo", "odd", "odd", null, 5, 5, 1);
        assertEquals(5, inverted.setValue(0, a));
        assertEquals(5, inverted.setValue(9, a));
    }
}

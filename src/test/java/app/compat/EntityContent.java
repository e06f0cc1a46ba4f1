/*
 * Sets up the entity and emote tests. start writes a small content pack into the server's data
 * folder: player animation files (one of them malformed), two entity models and an emotes config.
 * It then clears the entity manager's static state, starts the test server and registers both
 * models as custom entities. The other static helpers read state back for assertions: the first
 * world and locations in it, the entity ids of an emote renderer's parts and of packets sent to a
 * player. tickUntil advances the server until a condition holds.
 */
package app.compat;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * The demo content pack of the entity and emote tests, and a start with a fresh entity manager.
 */
final class EntityContent
{
    /**
     * The four entries cover separate cases: a full entry with nested options, a disabled one, one
     * without an id, and one whose id names no animation in the written files.
     */
    static final String EMOTES_YML = "emotes:\n"
            + "  wave_hello: {id: wave_hello, can_player_move: true, hide_equipment: {helmet: true}, cancel_conditions: {sneak: false}, value: {min: 2, max: 10}}\n"
            + "  cheer: {id: cheer, enabled: false}\n"
            + "  missing_id: {enabled: true}\n"
            + "  ghost: {id: ghost}\n";

    static CraftServer start(Path dir) throws Exception
    {
        File data = TestServer.dataFolder(dir);
        String assets = "contents/demo/resourcepack/assets/demo/";
        write(data, assets + "models/emotes/wave/wave.player_advanced_animations",
                "{\"animations\": {\"wave_hello\": {\"length\": 0.5, \"frame\": 2, \"requires_ground\": true}, \"cheer\": {\"length\": 0.5}}}");
        write(data, assets + "models/emotes/wave/dance.player_animations", "{\"animations\": {\"copy\": {\"length\": 1}}}");
        write(data, assets + "animations/dance.player_animations", "{\"animations\": {\"dance\": {\"length\": 1.5}}}");
        // A lone brace is malformed JSON, so this file cannot be parsed.
        write(data, assets + "animations/broken.player_animations", "{");
        write(data, assets + "models/entity/crate/crate.json", "{\"bones\": [{\"name\": \"body\", \"offset\": [0, 0.5, 0]}, "
                + "{\"name\": \"seat\", \"type\": \"MOUNT\", \"offset\": [0, 1.0, 0]}], \"animations\": {\"idle\": {\"length\": 1.0, \"loop\": true}}}");
        write(data, assets + "models/entity/statue/statue.json", "{\"bones\": [{\"name\": \"body\"}]}");
        write(data, "contents/demo/configs/emotes.yml", EMOTES_YML);
        // the manager is a JVM-wide singleton that stays dead after disable(): start each test with a new one
        for (String name : List.of("instance", "shuttingDown"))
        {
            // Both fields are static, so Field.set takes null as its target object; instance
            // becomes null and shuttingDown becomes false.
            Field field = CustomEntityManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
        CraftServer server = TestServer.start(dir);
        // The model paths start at the demo namespace folder under resourcepack/assets, not at the
        // data folder.
        register("crate", "demo/models/entity/crate/crate.json");
        register("statue", "demo/models/entity/statue/statue.json");
        return server;
    }

    static void register(String id, String path)
    {
        // The id is passed twice, and every other argument is fixed, so registered entities differ
        // only in id and model path.
        CustomEntityManager.getInstance().registerCustomEntity("demo", id, path, id, EntityType.ZOMBIE, false, false, true, false,
                false, true, 1.0, null, null, 1.0, 1.0, false, false, false);
    }

    /** Ticks the server until the condition holds (the animation clock runs in real time), at most three seconds. */
    static void tickUntil(CraftServer server, BooleanSupplier condition) throws InterruptedException
    {
        // The loop runs at most 150 rounds of a 20 ms sleep plus one tick, about three seconds.
        // The condition is checked before each round, so a condition that already holds returns
        // with no tick. When time runs out the method returns without error.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); ++i)
        {
            Thread.sleep(20);
            server.tick(1);
        }
    }

    static void write(File root, String path, String text) throws Exception
    {
        File file = new File(root, path);
        // Missing parent folders are created first, because Files.writeString fails when the
        // folder does not exist.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static World world()
    {
        // The first world in the server's list; get(0) throws when there are no worlds.
        return Bukkit.getWorlds().get(0);
    }

    static Location at(double x, double y, double z)
    {
        return new Location(world(), x, y, z);
    }

    static List<Integer> partIds(EmoteRenderer renderer)
    {
        return renderer.getSubEntities().stream().map(part -> part.entityId).collect(Collectors.toList());
    }

    /** Entity ids of the packets of one type the player was sent. */
    static List<Integer> sentIds(Player player, PacketType type)
    {
        // A destroy packet carries an int array of ids, and only its first element is taken; every
        // other type yields its first integer field.
        return ProtocolLibrary.getProtocolManager().getSentPackets(player).stream().filter(packet -> packet.getType() == type)
                .map(packet -> type == PacketType.Play.Server.ENTITY_DESTROY ? packet.getSpecificModifier(int[].class).read(0)[0]
                        : packet.getIntegers().read(0))
                .collect(Collectors.toList());
    }
}

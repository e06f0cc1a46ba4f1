/*
 * Keeps one registry of loaded entity models and one of live renderers, and drives their repeating
 * updates. Models are loaded from content files or a bundled resource into modelsById, keyed by
 * namespaced id. Spawn and attach methods build an EmoteRenderer from a registered model, and
 * addEntity indexes it by list, UUID, entity id, world and sub-entity id; the removal methods undo
 * those indexes and release seated passengers. startTasks schedules sync and async jobs through
 * AsyncRunner and two fixed-rate jobs on a private single-thread executor, and all of them walk
 * the same entities list. Player emotes run as RenderSession objects in emotePlayers: playEmote
 * starts them, and stopPlayerEmote or finishEmote ends them, each firing the emote end event.
 */
package app.compat;

import com.google.common.collect.ImmutableList;

import dev.lone.LoneLibs.data.HashMapPrimitive;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.PlayerEmoteEndEvent;
import dev.lone.itemsadder.api.Events.PlayerEmotePlayEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Consumer;

public class CustomEntityManager {
    /**
     * Static counter bumped by both executor jobs in startTasks, once per run of each. With
     * periods of 50 ms and 200 ms it grows about 20 + 5 = 25 times a second, and disable does not
     * reset it.
     */
    public static int tickCount = 0;
    public static final int fastTickMillis = 50;
    private static final long entityTickPeriod = 5L;
    private static final long slowTickPeriod = 200L;
    private static final long periodicTickPeriod = 20L;
    public static final int defaultViewDistance = 40;
    public static final int defaultMaxSeats = 20;
    /**
     * The float literal 0.3f widened to double holds 0.30000001192092896, not exactly 0.3.
     */
    public static final double seatHeightOffset = 0.3f;
    public static final long initialTaskDelay = 10L;
    public static final double playerModelHeight = 1.75;
    public static final NamespacedKey MOUNT_SEAT_KEY = new NamespacedKey("itemsadder", "entity_mount_seat");
    public static final NamespacedKey MOUNT_SEAT_CUSTOM_ENTITY_KEY = new NamespacedKey("itemsadder", "entity_mount_seat_custom_entity");
    /**
     * Stores the registered model id as a string on a base entity; hasCustomEntityData tests for
     * it and restoreEntityFromData reads it to rebuild a renderer for that entity.
     */
    public static final NamespacedKey CUSTOM_ENTITY_KEY = new NamespacedKey("itemsadder", "custom_entity");
    /**
     * Holds the skin string for an entity; applySkin and restoreEntityFromData read it when no
     * skin is passed in.
     */
    public static final NamespacedKey CUSTOM_ENTITY_SKIN_KEY = new NamespacedKey("itemsadder", "custom_entity_player_skin");
    public static final String PLAYER_MODEL_ID = "_iainternal:player";
    public static final String PLAYER_MODEL_PATH = "_iainternal/models/entity/player/";
    public static final String PLAYER_ANIMATIONS_EXTENSION = "player_animations";
    public static final String PLAYER_ADVANCED_ANIMATIONS_EXTENSION = "player_advanced_animations";
    public static final String PLAYER_ENTITY_NAME = "player";
    public static final String PLAYER_ANIMATIONS_PATH = "internal/player/player.player_animations";
    public static final String ENCODED_SKIN_DATA = "ewogICJ0aW1lc3RhbXAiIDogMTY0MzE3MDI3Mjg4NywKICAicHJvZmlsZUlkIiA6ICIzZmM3ZmRmOTM5NjM0YzQxOTExOTliYTNmN2NjM2ZlZCIsCiAgInByb2ZpbGVOYW1lIiA6ICJZZWxlaGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTQ5MWUyZDMwNzFmNmYxNGQ5MTY3OGU4YTRjZWE2ZGIyMzUxMDI4MTVjNmZmM2QxOWIwYmI5ZTE2ZjlhYjUyZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9";
    /**
     * A second registration under the same namespaced id replaces the first, because registerModel
     * does a plain put.
     */
    public final Map<String, RegisteredModel> modelsById = Collections.synchronizedMap(new HashMap<String, RegisteredModel>());
    /**
     * Master list of live renderers; every scheduled job walks it by index and re-reads its size
     * on each step.
     */
    private final List<EmoteRenderer> entities = Collections.synchronizedList(new ArrayList<EmoteRenderer>());
    /**
     * Written only for renderers whose worldInfo tracks an entity, keyed by that entity's UUID;
     * isTrackedEntity, getEntity and removeEntity depend on it.
     */
    private final Map<UUID, EmoteRenderer> entitiesByUuid = Collections.synchronizedMap(new HashMap<UUID, EmoteRenderer>());
    /**
     * Same renderers as the UUID index, keyed by the base entity's numeric id.
     */
    private final Map<Integer, EmoteRenderer> entitiesByEntityId = Collections.synchronizedMap(new HashMapPrimitive());
    /**
     * Per-world buckets that let the show, refresh, hide and nearest-lookup methods touch only
     * renderers in one world; addEntity creates each bucket, a plain ArrayList, on first use.
     */
    private final Map<World, ArrayList<EmoteRenderer>> entitiesByWorld = Collections.synchronizedMap(new HashMap<World, ArrayList<EmoteRenderer>>());
    /**
     * Maps the entity id of every render part to its owning renderer, so a part id resolves to the
     * whole model; getEntityByEntityId checks this map before the base-id map.
     */
    private final Map<Integer, EmoteRenderer> entitiesBySubEntityId = Collections.synchronizedMap(new HashMapPrimitive());
    private List emoteNames = new ArrayList();
    /**
     * Emote name to the registered emote model that defines it, filled by rebuildEmoteIndex and
     * read by playEntityEmote; a name found in two models ends on whichever model the map
     * iteration visits last.
     */
    private HashMap<String, RegisteredModel> emoteModels = new HashMap();
    /**
     * Namespaced ids of emote models. rebuildEmoteIndex clears and refills this list in place, and
     * findModelIds strips these ids from its results.
     */
    private List emoteModelIds = new ArrayList();
    /**
     * Passenger UUID to the seat it occupies; addPassenger and mountToEntity refuse an entity
     * already present, so each entity holds at most one entry.
     */
    private final Map<UUID, MountSeat> passengers = Collections.synchronizedMap(new HashMap<UUID, MountSeat>());
    /**
     * Player UUID to the running emote session; playEmote stops any earlier session before it puts
     * a new one.
     */
    private final Map<UUID, RenderSession> emotePlayers = Collections.synchronizedMap(new HashMap<UUID, RenderSession>());
    public final List extraEntities = Collections.synchronizedList(new ArrayList());
    private static CustomEntityManager instance;
    /**
     * Set true by disable and never cleared in this class. Any manager constructed afterward skips
     * the listener and the scheduled jobs.
     */
    private static boolean shuttingDown;
    private EntityListener eventListener;
    /**
     * Single-thread executor that runs the two fixed-rate jobs in startTasks; disable shuts it
     * down.
     */
    ScheduledExecutorService scheduler;

    /**
     * Tests for a manager without creating one, unlike getInstance.
     */
    public static boolean hasInstance() {
        return CustomEntityManager.instance != null;
    }

    /**
     * Creates the shared manager on the first call. disable does not clear instance, so after
     * disable this keeps returning the disabled manager.
     */
    public static CustomEntityManager getInstance() {
        if (CustomEntityManager.instance == null) {
            CustomEntityManager.instance = new CustomEntityManager();
        }
        return CustomEntityManager.instance;
    }

    CustomEntityManager() {
        // Created even while shutting down, so disable can always call shutdown on it.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        if (!CustomEntityManager.shuttingDown) {
            this.eventListener = new EntityListener();
            // The listener is registered with the plugin instance before startTasks schedules the
            // repeating jobs.
            this.eventListener.register(Main.getInstance());
            this.startTasks();
        }
    }

    /**
     * The flag is set first, so a manager constructed during teardown starts nothing. clearAll
     * then hides renderers from online players and empties every registry, models included. Next,
     * AsyncRunner is asked to cancel the tasks it holds for this class, and the executor is shut
     * down, which lets a running job finish but starts no further periodic runs.
     */
    public void disable() {
        CustomEntityManager.shuttingDown = true;
        this.clearAll();
        AsyncRunner.cancelTasks(this.getClass());
        this.scheduler.shutdown();
    }

    /**
     * True once a model under the fixed player id is registered, as loadPlayerAnimations does
     * through loadCustomEntity.
     */
    public boolean hasPlayerModel() {
        return this.modelsById.containsKey("_iainternal:player");
    }

    /**
     * Counts every renderer, whether or not it tracks an entity.
     */
    public int getEntityCount() {
        return this.entities.size();
    }

    /**
     * Only the model registry is emptied; live renderers and the emote name, id and model indexes
     * are left as they are.
     */
    public void clearModels() {
        this.modelsById.clear();
    }

    /**
     * Matches by substring, not prefix, so namespace "foo" also matches "myfoo:x". With no match
     * it returns an immutable singleton "MobNotFound". Otherwise the player id (unless
     * includePlayer) and the emote model ids are removed after the size check, so the result can
     * be an empty list, for example when only "_iainternal:player" matched and includePlayer is
     * false. The emote ids are known only after rebuildEmoteIndex has run.
     */
    public List findModelIds(final String namespace, final boolean includePlayer) {
        final Set<String> registeredIds = this.modelsById.keySet();
        final List results = new ArrayList();
        for (final String modelId : registeredIds) {
            if (modelId.contains(namespace)) {
                results.add(modelId);
            }
        }
        if (results.size() > 0) {
            if (!includePlayer) {
                results.remove("_iainternal:player");
            }
            results.removeAll(this.emoteModelIds);
            return results;
        }
        return Collections.singletonList("MobNotFound");
    }

    /**
     * Returns null both when loadModel reports false, with nothing logged here, and when
     * construction or loading throws, which is logged. Only a successful load is registered, with
     * indexing false and both trailing flags true.
     */
    public PlayerEntityModel loadPlayerModel(final String namespace, final String id, final String path, final String name, final EntityType baseType, final boolean invisible, final boolean glowing, final boolean aiDisabled, final boolean gravity, final boolean showBase, final boolean persistent, final double height, final String skin, final String headId, final double scale, final double speed) {
        PlayerEntityModel model;
        try {
            model = new PlayerEntityModel(namespace, id);
            if (!model.loadModel(path)) {
                return null;
            }
        }
        catch (Exception ex) {
            ConsoleLog.error("Failed to load custom player model entity: " + namespace + ":" + id);
            ex.printStackTrace();
            return null;
        }
        ConsoleLog.info("Loaded player model " + namespace + ":" + id);
        this.registerModel(name, baseType, invisible, glowing, aiDisabled, gravity, showBase, persistent, height, skin, headId, scale, speed, model, false, true, true);
        return model;
    }

    /**
     * Builds the model from text through setup, which has no false return to check, so only a
     * thrown exception makes this return null. Registration passes indexing through and sets both
     * trailing flags to true.
     */
    public EntityModel loadCustomEntity(final String namespace, final String id, final String path, final String text, final boolean looping, final String name, final EntityType baseType, final boolean invisible, final boolean glowing, final boolean aiDisabled, final boolean gravity, final boolean showBase, final boolean persistent, final double height, final String skin, final String headId, final double scale, final double speed, final boolean indexing) {
        EntityModel model;
        try {
            model = new EntityModel(namespace, id);
            model.setup(path, text, looping);
        }
        catch (Exception ex) {
            ConsoleLog.error("Failed to load custom entity: " + namespace + ":" + id);
            ex.printStackTrace();
            return null;
        }
        this.registerModel(name, baseType, invisible, glowing, aiDisabled, gravity, showBase, persistent, height, skin, headId, scale, speed, model, indexing, true, true);
        return model;
    }

    /**
     * Loads from a path and registers; nothing is returned. A false from loadModel and a logged
     * exception both leave modelsById unchanged.
     */
    public void registerCustomEntity(final String namespace, final String id, final String path, final String name, final EntityType baseType, final boolean invisible, final boolean glowing, final boolean aiDisabled, final boolean gravity, final boolean showBase, final boolean persistent, final double height, final String skin, final String headId, final double scale, final double speed, final boolean indexing, final boolean flag, final boolean flag2) {
        try {
            final EntityModel model = new EntityModel(namespace, id);
            if (!model.loadModel(path)) {
                return;
            }
            this.registerModel(name, baseType, invisible, glowing, aiDisabled, gravity, showBase, persistent, height, skin, headId, scale, speed, model, indexing, flag, flag2);
        }
        catch (Exception ex) {
            ConsoleLog.error("Failed to load custom entity: " + namespace + ":" + id);
            ex.printStackTrace();
        }
    }

    /**
     * Every renderer goes into entities and its world bucket, but the UUID and entity-id indexes
     * are written only when worldInfo.tracksEntity() is true. Each caller in this class invokes it
     * only after the renderer has been spawned, moved or attached.
     */
    void addEntity(final EmoteRenderer renderer) {
        this.entities.add(renderer);
        if (renderer.worldInfo.tracksEntity()) {
            this.entitiesByUuid.put(renderer.getEntity().getUniqueId(), renderer);
            this.entitiesByEntityId.put(renderer.getEntity().getEntityId(), renderer);
        }
        this.entitiesByWorld.computeIfAbsent(renderer.worldInfo.getWorld(), world -> new ArrayList()).add(renderer);
        // Registers each render part's entity id, so getEntityBySubId and getEntityByEntityId can
        // map a part back to this renderer.
        renderer.renderParts.forEach((modelName, part) -> {
            this.entitiesBySubEntityId.put(part.entity.entityId, renderer);
        });
    }

    void registerModel(final String name, final EntityType baseType, final boolean invisible, final boolean glowing, final boolean aiDisabled, final boolean gravity, final boolean showBase, final boolean persistent, final double height, final String skin, final String headId, final double scale, final double speed, final EntityModel model, final boolean indexing, final boolean flag, final boolean flag2) {
        // Wraps the model and its spawn options in a RegisteredModel; the five values that follow
        // are set through the entry's setters before storing.
        final RegisteredModel entry = new RegisteredModel(model, name, baseType, invisible, glowing, aiDisabled, gravity, showBase, persistent, indexing, flag, flag2);
        entry.setHeightOffset(height);
        entry.setSound(skin);
        entry.setHurtSound(headId);
        entry.setWidth(scale);
        entry.setHeight(speed);
        // Keyed by the model's own namespaced id, not by the name argument, so two names for one
        // id collapse into one entry.
        this.modelsById.put(model.getNamespacedID(), entry);
    }

    /**
     * Registers the base player model from the bundled resource, then merges every
     * .player_animations file found in the content folders into it as extra named animations.
     */
    public void loadPlayerAnimations() {
        // The constant "_iainternal:player" splits into namespace "_iainternal" and id "player".
        final String namespace = "_iainternal:player".split(":")[0];
        try {
            // Loaded with looping true; if the resource text fails to set up, loadCustomEntity
            // returns null and nothing else is loaded.
            final EntityModel playerModel = this.loadCustomEntity(namespace, "_iainternal:player".split(":")[1], "player", Main.readResourceAsString("internal/player/player.player_animations"), true, "", EntityType.ZOMBIE, false, true, false, false, false, true, 20.0, null, null, -1.0, -1.0, false);
            if (playerModel == null) {
                ConsoleLog.error("Failed to read player animation data. player model is null.");
                return;
            }
            // Scans every content folder recursively for files with the player_animations
            // extension.
            for (final File folder : ContentPaths.getContentFolders()) {
                FileUtils.listFiles(folder, new String[]{"player_animations"}, true).forEach(file -> {
                    try {
                        // The check only sees models already in modelsById, so a file is skipped
                        // only if its emote model was registered before this call, as
                        // loadAdvancedPlayerAnimations does.
                        if (this.isLoadedByEmoteModel(file)) {
                            ConsoleLog.warn("Warning: Skipped loading of a '.player_animations' file.");
                            ConsoleLog.warn("Found both '.player_advanced_animations' and '.player_animations' file in folder.");
                            ConsoleLog.warn("Please delete the folder and regenerate it using Blockbench. File: " + PathUtil.shortPath(file));
                            return;
                        }
                        // The animation set is named namespace + "_" + base file name; for
                        // example, "wave.player_animations" whose namespace is "foo" is added as
                        // "foo_wave". The file is read as UTF-8.
                        playerModel.addAnimations(file, NamespaceUtil.getNamespace(file) + "_" + FilenameUtils.removeExtension(file.getName()), FileUtils.readFileToString(file, StandardCharsets.UTF_8.toString()));
                    }
                    catch (Exception ex) {
                        ConsoleLog.error("Failed to load player animations from file: " + file.getAbsolutePath());
                        ex.printStackTrace();
                    }
                });
            }
        }
        catch (IOException ex) {
            // Only an IOException from reading the bundled resource reaches here; failures in
            // individual files are caught inside the loop.
            ConsoleLog.error("Failed to read player animation data.");
            ex.printStackTrace();
        }
    }

    /**
     * Turns each .player_advanced_animations file under the content folders into its own emote
     * model through loadEmoteModel, skipping files that a registered emote model already contains.
     */
    public void loadAdvancedPlayerAnimations() {
        for (final File folder : ContentPaths.getContentFolders()) {
            FileUtils.listFiles(folder, new String[]{"player_advanced_animations"}, true).forEach(file -> {
                try {
                    if (this.isLoadedByEmoteModel(file)) {
                        ConsoleLog.warn("Warning: Skipped loading of advanced player animations. Found duplicate. Please delete it and regenerate it using Blockbench. File: " + PathUtil.shortPath(file));
                        return;
                    }
                    // namespace folder sits four levels above the animation file
                    final String namespace = file.getParentFile().getParentFile().getParentFile().getParentFile().getName();
                    // For ".../foo/models/entity/bar/x.player_advanced_animations" the namespace
                    // is "foo" and the model name is "bar", giving the id "foo:bar".
                    final String modelName = file.getParentFile().getName();
                    getInstance().loadEmoteModel(namespace + ":" + modelName, PathUtil.substringAfter(PathUtil.normalizePath(file.getAbsolutePath()), "assets/"));
                }
                catch (Exception ex) {
                    // Logged per file; the remaining files still load.
                    ConsoleLog.error("Failed to load player animations from file: " + file.getAbsolutePath());
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns true as soon as any emote model other than the fixed player id reports that it
     * contains the file.
     */
    private boolean isLoadedByEmoteModel(final File file) {
        for (final Map.Entry<String, RegisteredModel> entry : getInstance().modelsById.entrySet()) {
            final String key = entry.getKey();
            final RegisteredModel value = entry.getValue();
            if (key.equals("_iainternal:player") || !value.model.isEmoteModel || !value.model.containsFile(file)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * For "foo:bar" the namespace is "foo", the id is "bar", and the full "foo:bar" is passed as
     * the name. An id without a colon throws ArrayIndexOutOfBoundsException, which
     * loadAdvancedPlayerAnimations catches per file.
     */
    public void loadEmoteModel(final String id, final String path) {
        final PlayerEntityModel model = this.loadPlayerModel(id.split(":")[0], id.split(":")[1], path, id, EntityType.ZOMBIE, false, true, false, false, false, true, 20.0, null, null, -1.0, -1.0);
        // A null model was already logged by loadPlayerModel, or was refused by loadModel, so this
        // returns without logging.
        if (model == null) {
            return;
        }
        ConsoleLog.info(ChatColor.AQUA + "------ Loaded custom player model with emotes: " + model.getNamespacedID());
    }

    /**
     * Applies per-emote options from the "emotes" section of a config file; a file without that
     * section changes nothing.
     */
    public void loadEmoteSettings(final ConfigFile config) {
        final ConfigurationSection section = config.getSection("emotes");
        if (section == null) {
            return;
        }
        for (final String emoteName : section.getKeys(false)) {
            final ConfigurationSection emoteSection = section.getConfigurationSection(emoteName);
            // An entry with no "id" string is skipped with a warning; beyond this null test the id
            // value is not used here.
            if (emoteSection.getString("id", null) == null) {
                ConsoleLog.warn("Missing id for emote '" + emoteName + "'. File:" + config.getFilePath());
                continue;
            }
            final dev.lone.LoneLibs.p modelHolder = dev.lone.LoneLibs.p.empty();
            // The emote is looked up by its config key across every emote model.
            final Emote emote = this.findEmote(emoteName, modelHolder);
            if (emote != null) {
                // "enabled: false" removes the emote from the model that findEmote settled on, and
                // none of the other options are applied.
                if (!emoteSection.getBoolean("enabled", true)) {
                    ((EntityModel) modelHolder.v).removeEmote(emoteName);
                    continue;
                }
                // Equipment hiding defaults to off for the helmet, main hand and off hand.
                emote.setHiddenEquipment(emoteSection.getBoolean("hide_equipment.helmet", false),
                        emoteSection.getBoolean("hide_equipment.mainhand", false),
                        emoteSection.getBoolean("hide_equipment.offhand", false));
                // By default the player cannot move during the emote.
                emote.setCanPlayerMove(emoteSection.getBoolean("can_player_move", false));
                // All four cancel conditions default to on: sneaking, taking damage, dealing
                // damage and being in the air.
                emote.setCancelConditions(emoteSection.getBoolean("cancel_conditions.sneak", true),
                        emoteSection.getBoolean("cancel_conditions.take_damage", true),
                        emoteSection.getBoolean("cancel_conditions.deal_damage", true),
                        emoteSection.getBoolean("cancel_conditions.in_air", true));
                continue;
            }
            // Reached only for names that no registered emote model defines.
            ConsoleLog.warn("Unknown emote '" + emoteName + "'. File:" + config.getFilePath());
        }
    }

    /**
     * Same as spawnEntity with no skin, so it returns null for the player model and for emote
     * models.
     */
    public EmoteRenderer spawnEntityNoSkin(final String entityId, final Location location, final boolean solid, final boolean virtual, final boolean stationary) {
        return this.spawnEntity(entityId, null, location, solid, virtual, stationary);
    }

    /**
     * For example, spawnEntityQuick(id, loc, true) equals spawnEntity(id, null, loc, true, false,
     * false).
     */
    public EmoteRenderer spawnEntityQuick(final String entityId, final Location location, final boolean solid) {
        return this.spawnEntity(entityId, null, location, solid, false, false);
    }

    /**
     * Returns null when the location or its world is null, or for the player model without a skin.
     * The renderer is marked playerScoped, so showEntitiesToPlayer skips it and only the listed
     * viewers are added.
     */
    public EmoteRenderer spawnPlayerScopedEntity(final String entityId, final Location location, final String skin, final List viewers, final boolean solid, final boolean virtual, final boolean stationary, final Consumer callback) {
        if (location != null && location.getWorld() != null) {
            if (skin == null && entityId.equals("_iainternal:player")) {
                return null;
            }
            final EmoteRenderer renderer = new EmoteRenderer(this.modelsById.get(entityId), true);
            renderer.solid = solid;
            renderer.virtual = virtual;
            renderer.stationary = stationary;
            renderer.playerScoped = true;
            // A virtual renderer is only moved, and the callback runs at once with null; otherwise
            // the callback is handed to spawnAtWithCallback.
            if (virtual) {
                renderer.moveTo(location);
                if (callback != null) {
                    callback.accept(null);
                }
            }
            else {
                renderer.spawnAtWithCallback(location, callback);
            }
            // Each element is cast to Player, so a list holding another type throws
            // ClassCastException here.
            for (final Player player : (List<Player>) viewers) {
                renderer.addViewer(player, true);
            }
            if (skin != null) {
                renderer.changePlayerSkin(skin);
            }
            // Indexed only after its viewers and skin are set.
            this.addEntity(renderer);
            return renderer;
        }
        return null;
    }

    /**
     * Returns null when the location or world is missing, the id is not registered, or a skin is
     * missing for the player model or for any emote model.
     */
    public EmoteRenderer spawnEntity(final String entityId, final String skin, final Location location, final boolean solid, final boolean virtual, final boolean stationary) {
        if (location != null && location.getWorld() != null) {
            final RegisteredModel model = this.modelsById.get(entityId);
            if (model == null) {
                return null;
            }
            if (skin == null && entityId.equals("_iainternal:player")) {
                return null;
            }
            if (model.model.isEmoteModel && skin == null) {
                return null;
            }
            // The second constructor argument is true, as in the other spawn paths that track the
            // renderer.
            final EmoteRenderer renderer = new EmoteRenderer(model, true);
            renderer.setWorld(location.getWorld());
            renderer.solid = solid;
            renderer.stationary = stationary;
            renderer.virtual = virtual;
            // Virtual renderers are only positioned; others are spawned at the location.
            if (virtual) {
                renderer.moveTo(location);
            }
            else {
                renderer.spawnAt(location);
            }
            // The skin is applied after spawning, then the renderer is indexed.
            if (skin != null) {
                renderer.changePlayerSkin(skin);
            }
            this.addEntity(renderer);
            return renderer;
        }
        return null;
    }

    /**
     * Defaults: no skin (so any stored skin applies), solid, not stationary, attach flag true.
     */
    public EmoteRenderer attachEntity(final String entityId, final LivingEntity entity, final boolean tracked) {
        return this.attachEntityWithSkin(entityId, null, entity, true, tracked, false, true);
    }

    public EmoteRenderer attachEntityWithSkin(final String entityId, final String skin, final LivingEntity entity, final boolean solid, final boolean tracked, final boolean stationary, final boolean attachFlag) {
        // An existing renderer on this entity is unloaded and dropped from every index before the
        // new one takes its UUID.
        if (this.isTrackedEntity(entity)) {
            this.removeEntity(entity);
        }
        final EmoteRenderer renderer = new EmoteRenderer(this.modelsById.get(entityId), tracked);
        renderer.solid = solid;
        renderer.stationary = stationary;
        renderer.setWorld(entity.getWorld());
        renderer.attachTo(entity, attachFlag);
        // An explicit skin wins; otherwise a skin stored by setCustomEntitySkin is used; with
        // neither, the renderer's skin is left unchanged.
        this.applySkin(skin, entity, renderer);
        this.addEntity(renderer);
        return renderer;
    }

    /**
     * Like attachEntityWithSkin but player-scoped, with the attach flag fixed to true, and only
     * the listed viewers see it.
     */
    public EmoteRenderer attachPlayerScopedEntity(final String entityId, final String skin, final LivingEntity entity, final List viewers, final boolean solid, final boolean tracked) {
        if (this.isTrackedEntity(entity)) {
            this.removeEntity(entity);
        }
        final EmoteRenderer renderer = new EmoteRenderer(this.modelsById.get(entityId), tracked);
        renderer.solid = solid;
        renderer.playerScoped = true;
        renderer.attachTo(entity, true);
        this.applySkin(skin, entity, renderer);
        // Each element is cast to Player, so another element type throws ClassCastException.
        for (final Player player : (List<Player>) viewers) {
            renderer.addViewer(player, true);
        }
        this.addEntity(renderer);
        return renderer;
    }

    private void applySkin(final String skin, final LivingEntity entity, final EmoteRenderer renderer) {
        if (skin == null) {
            // fall back to the skin stored on the entity
            final String storedSkin = entity.getPersistentDataContainer().get(CustomEntityManager.CUSTOM_ENTITY_SKIN_KEY, PersistentDataType.STRING);
            if (storedSkin != null) {
                renderer.changePlayerSkin(storedSkin);
            }
        }
        else {
            renderer.changePlayerSkin(skin);
        }
    }

    /**
     * Always removes any existing renderer first.
     */
    public EmoteRenderer restoreEntity(final LivingEntity entity) {
        return this.restoreEntityFromData(entity, true);
    }

    /**
     * Returns null without touching anything when the entity lacks CUSTOM_ENTITY_KEY.
     */
    public EmoteRenderer restoreEntityFromData(final LivingEntity entity, final boolean removeExisting) {
        if (hasCustomEntityData(entity)) {
            if (removeExisting) {
                // Removal happens before the id check, so a stored id that is no longer registered
                // leaves the entity with no renderer and returns null.
                this.removeEntity(entity);
            }
            final String entityId = entity.getPersistentDataContainer().get(CustomEntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING);
            final RegisteredModel model = this.modelsById.get(entityId);
            if (model == null) {
                return null;
            }
            final String skin = entity.getPersistentDataContainer().get(CustomEntityManager.CUSTOM_ENTITY_SKIN_KEY, PersistentDataType.STRING);
            final EmoteRenderer renderer = new EmoteRenderer(model, true);
            renderer.setWorld(entity.getWorld());
            // The registered options are applied to the entity before the renderer attaches to it.
            model.applyTo(entity, null, false);
            renderer.attachTo(entity, true);
            this.addEntity(renderer);
            // The stored skin is applied after indexing; if none is stored the renderer keeps its
            // default.
            if (skin != null) {
                renderer.changePlayerSkin(skin);
            }
            return renderer;
        }
        return null;
    }

    /**
     * A null renderer is a no-op.
     */
    public void destroyEntity(final EmoteRenderer renderer) {
        if (renderer != null) {
            renderer.despawn();
            if (!renderer.playerScoped) {
                renderer.setWorld(renderer.getWorld());
            }
            // First pass: marks every sub-entity despawned and sends destroy to the renderer's
            // current viewers.
            final int count = renderer.subEntities.size();
            for (int i = 0; i < count; ++i) {
                final TrackedEntity subEntity = renderer.subEntities.get(i);
                subEntity.despawned = true;
                EntityPackets.getInstance().destroy(subEntity.handle, renderer.getViewers());
            }
            // Second pass: for each sub-entity every render part respawns for it, and mount parts
            // with a seat respawn that seat, so n sub-entities and m parts make n × m respawn
            // calls.
            final int respawnCount = renderer.subEntities.size();
            for (int i = 0; i < respawnCount; ++i) {
                final TrackedEntity subEntity = renderer.subEntities.get(i);
                renderer.renderParts.forEach((modelName, part) -> {
                    subEntity.despawned = false;
                    part.respawnFor(subEntity);
                    if (part.bone.type == BoneType.MOUNT && part.getMountSeat() != null) {
                        part.getMountSeat().respawn();
                    }
                });
            }
            // Passengers are re-sent and the base entity resynced only after all parts exist
            // again.
            renderer.refreshPassengers();
            renderer.baseEntity.resync();
        }
    }

    /**
     * Persists the model id read back by hasCustomEntityData and restoreEntityFromData.
     */
    public static void setCustomEntityId(final Entity entity, final String entityId) {
        entity.getPersistentDataContainer().set(CustomEntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING, entityId);
    }

    /**
     * Persists the skin read back by applySkin and restoreEntityFromData.
     */
    public static void setCustomEntitySkin(final Entity entity, final String skin) {
        entity.getPersistentDataContainer().set(CustomEntityManager.CUSTOM_ENTITY_SKIN_KEY, PersistentDataType.STRING, skin);
    }

    /**
     * Schedules every repeating job; all of them read the shared entities list, some on the main
     * thread through repeatSync or runTimer, one through repeatAsync, and two on the private
     * executor.
     */
    public void startTasks() {
        AsyncRunner.repeatSync(task -> {
            for (int i = 0; i < this.entities.size(); ++i) {
                final EmoteRenderer renderer = this.entities.get(i);
                // World view distance is in chunks of 16 blocks; a view distance of 10 gives 160.
                final int maxDistance = renderer.getLocation().getWorld().getViewDistance() * 16;
                // moved to another world or beyond view distance since the last tick
                if (renderer.lastLocation.getWorld() != renderer.getLocation().getWorld() || renderer.lastLocation.distance(renderer.getLocation()) >= maxDistance - 1) {
                    this.destroyEntity(renderer);
                }
                // Recorded before the spawn call, so the next run compares against this position.
                renderer.lastLocation = renderer.getLocation();
                // The position source is chosen in order: followed player, then mount, then
                // default location.
                if (renderer.isFollowingPlayer()) {
                    renderer.spawnAt(renderer.getPlayerLocation());
                }
                else if (renderer.isFollowingMount()) {
                    renderer.spawnAt(renderer.getMountLocation());
                }
                else {
                    renderer.spawnAt(renderer.getDefaultLocation());
                }
                final List<TrackedEntity> allRenderParts = renderer.getSubEntities();
                for (int j = 0; j < allRenderParts.size(); ++j) {
                    // Each sub-entity's motion is advanced once per run of this job.
                    allRenderParts.get(j).tickMotion();
                }
            }
        }, 0L, entityTickPeriod);
        AsyncRunner.repeatSync(task -> {
            for (int i = 0; i < this.entities.size(); ++i) {
                // Seat validation runs on the slowest period, 200.
                this.entities.get(i).validateSeats();
            }
        }, 0L, slowTickPeriod);
        AsyncRunner.repeatSync(task -> {
            for (int i = 0; i < this.entities.size(); ++i) {
                final EmoteRenderer renderer = this.entities.get(i);
                // Seats are updated on the sync side, and only active seats are ticked and
                // repositioned.
                renderer.updateSeats();
                for (final MountSeat seat : renderer.seats) {
                    if (seat.isActive()) {
                        seat.tickSeat();
                        seat.syncPosition();
                    }
                }
            }
        }, 0L, periodicTickPeriod);
        // Runs with the same period but asynchronously, refreshing seat state, passengers, viewers
        // and sub-entities off the sync path.
        AsyncRunner.repeatAsync(task -> {
            for (int i = 0; i < this.entities.size(); ++i) {
                final EmoteRenderer renderer = this.entities.get(i);
                for (final MountSeat seat : renderer.seats) {
                    if (seat.isActive()) {
                        seat.updateState();
                    }
                }
                renderer.refreshPassengers();
                renderer.syncViewers();
                renderer.refreshSubEntities();
            }
        }, 0L, periodicTickPeriod);
        // Every 10, renderers whose tracked base entity is invalid or dead, and not already being
        // removed, are dropped.
        AsyncRunner.runTimer(() -> {
            final List<EmoteRenderer> toRemove = new ArrayList<EmoteRenderer>();
            for (int i = 0; i < this.entities.size(); ++i) {
                final EmoteRenderer renderer = this.entities.get(i);
                if (renderer.worldInfo.tracksEntity() && !renderer.baseEntity.isRemoving() && (!renderer.getEntity().isValid() || renderer.getEntity().isDead())) {
                    toRemove.add(renderer);
                }
            }
            // Removal is done in a second loop because removeEntity removes from entities, which
            // would shift the indexes the first loop walks.
            for (final EmoteRenderer renderer : toRemove) {
                this.removeEntity(renderer.getEntity());
            }
        }, 10L);
        // Runs every 50 ms (50,000,000 ns), about 20 times a second, syncing position and
        // sub-entities of each renderer that is not suspended and has sub-entities.
        this.scheduler.scheduleAtFixedRate(() -> {
            // Catching Throwable keeps the job alive, because a ScheduledExecutorService
            // suppresses later runs of a periodic task once it throws.
            try {
                for (int k = 0; k < this.entities.size(); ++k) {
                    final EmoteRenderer renderer = this.entities.get(k);
                    if (!renderer.suspended) {
                        if (renderer.getSubEntities().size() != 0) {
                            // The main tracked entity's position is updated before the
                            // sub-entities, then each sub-entity runs tickSync.
                            renderer.getMainTrackedEntity().updatePosition();
                            renderer.updateSubEntities();
                            final List<TrackedEntity> allEntities = renderer.getSubEntities();
                            for (int l = 0; l < allEntities.size(); ++l) {
                                allEntities.get(l).tickSync();
                            }
                        }
                    }
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            // Incremented outside the try, so it counts runs even when the loop threw.
            ++CustomEntityManager.tickCount;
        }, 0L, TimeUnit.MILLISECONDS.toNanos(fastTickMillis), TimeUnit.NANOSECONDS);
        // Runs every 200 ms, five times a second.
        this.scheduler.scheduleAtFixedRate(() -> {
            try {
                for (int j = 0; j < this.entities.size(); ++j) {
                    final EmoteRenderer renderer = this.entities.get(j);
                    if (!renderer.suspended) {
                        if (renderer.getSubEntities().size() != 0) {
                            final List<TrackedEntity> allEntities = renderer.getSubEntities();
                            for (int i = 0; i < allEntities.size(); ++i) {
                                final TrackedEntity subEntity = allEntities.get(i);
                                // A sub-entity whose expiryTick is still ahead is force-synced;
                                // for example, expiryTick 12 with currentTick 10 forces a sync,
                                // while 10 or less takes the normal tick.
                                if (subEntity.expiryTick > renderer.currentTick) {
                                    renderer.forceSyncSubEntity(subEntity);
                                }
                                else {
                                    renderer.tickSubEntity(subEntity);
                                }
                            }
                        }
                    }
                }
                // Inside the try, so a throw in this run skips the increment.
                ++CustomEntityManager.tickCount;
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }, 0L, TimeUnit.MILLISECONDS.toNanos(200L), TimeUnit.NANOSECONDS);
        // Every 1, refreshes active seats only on renderers that have seated passengers.
        AsyncRunner.runTimer(() -> {
            for (int k = 0; k < this.entities.size(); ++k) {
                final EmoteRenderer renderer = this.entities.get(k);
                if (!renderer.hasSeatedPassengers()) {
                    continue;
                }
                for (final MountSeat seat : renderer.seats) {
                    if (seat.isActive()) {
                        seat.updateState();
                    }
                }
            }
        }, 1L);
    }

    /**
     * Only renderers in the player's current world are considered; a world with no bucket yet
     * returns at once.
     */
    public void showEntitiesToPlayer(final Player player) {
        final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(player.getWorld());
        if (worldRenderers == null) {
            return;
        }
        for (int i = 0; i < worldRenderers.size(); ++i) {
            final EmoteRenderer renderer = worldRenderers.get(i);
            // Player-scoped renderers are skipped because their viewers come from the explicit
            // lists given at spawn or attach.
            if (renderer.playerScoped) {
                continue;
            }
            renderer.addViewer(player, true);
        }
    }

    public void hideEntityFrom(final Player player, final EmoteRenderer renderer) {
        renderer.removeViewer(player);
    }

    /**
     * Covers every world, player-scoped renderers included.
     */
    public void hideAllEntitiesFrom(final Player player) {
        for (int i = 0; i < this.entities.size(); ++i) {
            final EmoteRenderer renderer = this.entities.get(i);
            renderer.removeViewer(player);
        }
    }

    public void clearAll() {
        // For each online player every renderer is made invisible and loses that player as a
        // viewer; with no players online nothing is hidden, but every registry is still cleared.
        for (final Player player : Bukkit.getOnlinePlayers()) {
            for (int i = 0; i < this.entities.size(); ++i) {
                final EmoteRenderer renderer = this.entities.get(i);
                renderer.setVisible(false);
                this.hideEntityFrom(player, renderer);
            }
        }
        this.entities.clear();
        this.entitiesByUuid.clear();
        this.entitiesByEntityId.clear();
        this.entitiesByWorld.clear();
        this.entitiesBySubEntityId.clear();
        this.passengers.clear();
        this.emotePlayers.clear();
        this.extraEntities.clear();
        // Models are cleared too, so they must be loaded again before anything can spawn.
        this.modelsById.clear();
    }

    public void refreshEntitiesFor(final Player player) {
        final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(player.getWorld());
        if (worldRenderers == null) {
            return;
        }
        for (int i = 0; i < worldRenderers.size(); ++i) {
            final EmoteRenderer renderer = worldRenderers.get(i);
            // Shared renderers move to the location this player should see; player-scoped ones
            // refresh for the player instead, and both then update the viewer.
            if (!renderer.playerScoped) {
                renderer.moveTo(renderer.getViewLocation(player));
            }
            else {
                renderer.refreshFor(player);
            }
            renderer.updateViewer(player);
        }
    }

    public void hideEntitiesInWorld(final World world, final Player player) {
        final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(world);
        if (worldRenderers == null) {
            return;
        }
        for (int i = 0; i < worldRenderers.size(); ++i) {
            final EmoteRenderer renderer = worldRenderers.get(i);
            // Every renderer in the world is hidden from the player, but player-scoped ones keep
            // the player as a viewer.
            renderer.hideFrom(player);
            if (!renderer.playerScoped) {
                renderer.removeViewer(player);
            }
        }
    }

    /**
     * Only renderers that track an entity are in this index, so an entity that carries the
     * persisted marker but has no renderer yet returns false here while isCustomEntity returns
     * true.
     */
    public boolean isTrackedEntity(final Entity entity) {
        return this.entitiesByUuid.containsKey(entity.getUniqueId());
    }

    public boolean isTrackedUuid(final UUID uuid) {
        return this.entitiesByUuid.containsKey(uuid);
    }

    /**
     * Searches only the location's world and ignores renderers farther than 200 blocks, returning
     * null if none are closer. Because only a greater distance is skipped, ties go to the later
     * renderer: distances 50, 30, 30 pick the third.
     */
    public EmoteRenderer findNearestEntity(final Location location) {
        final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(location.getWorld());
        if (worldRenderers == null) {
            return null;
        }
        double nearestDistance = 200.0;
        EmoteRenderer nearest = null;
        for (int i = 0; i < worldRenderers.size(); ++i) {
            final EmoteRenderer renderer = worldRenderers.get(i);
            final double distance = renderer.getLocation().distance(location);
            if (distance > nearestDistance) {
                continue;
            }
            nearestDistance = distance;
            nearest = renderer;
        }
        return nearest;
    }

    public static boolean hasCustomEntityData(final Entity entity) {
        final PersistentDataContainer container = entity.getPersistentDataContainer();
        // True when the marker key is present with the STRING type, whether or not a renderer
        // exists.
        return container.has(CustomEntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING);
    }

    public boolean isCustomEntity(final Entity entity) {
        // True for a live tracked renderer or for a persisted marker.
        return this.entitiesByUuid.containsKey(entity.getUniqueId()) || hasCustomEntityData(entity);
    }

    public RegisteredModel getModel(final String entityId) {
        return this.modelsById.get(entityId);
    }

    public EmoteRenderer getEntityByUuid(final UUID uuid) {
        return this.entitiesByUuid.get(uuid);
    }

    public EmoteRenderer getEntity(final Entity entity) {
        if (entity != null) {
            return this.entitiesByUuid.get(entity.getUniqueId());
        }
        return null;
    }

    /**
     * Ray-traces 5.0 blocks from the player; a hit is returned only if it is a tracked entity,
     * otherwise null.
     */
    public Entity getTargetEntity(final Player owner) {
        final PlayerRayTrace rayTrace = new PlayerRayTrace(owner, 5.0);
        if (rayTrace.hasTarget(RayTraceTarget.ENTITY)) {
            if (rayTrace.isEntityHit()) {
                final Entity targetEntity = rayTrace.getHitEntity();
                if (!this.isTrackedEntity(targetEntity)) {
                    return null;
                }
                return targetEntity;
            }
            return null;
        }
        return null;
    }

    public EmoteRenderer getEntityByEntityId(final int entityId) {
        // Part ids are checked first, then base entity ids; the base-map lookup runs on every call
        // because getOrDefault receives its value eagerly.
        return this.entitiesBySubEntityId.getOrDefault(entityId, this.entitiesByEntityId.get(entityId));
    }

    public EmoteRenderer getEntityBySubId(final int entityId) {
        return this.entitiesBySubEntityId.get(entityId);
    }

    public ImmutableList<EmoteRenderer> getEntities() {
        // A snapshot: later additions and removals are not reflected in the returned list.
        return ImmutableList.copyOf(this.entities);
    }

    public void unregisterSubEntities(final EmoteRenderer renderer) {
        // Only the part-id index is touched; the renderer stays in every other index.
        renderer.renderParts.forEach((modelName, part) -> {
            this.entitiesBySubEntityId.remove(part.entity.entityId);
        });
    }

    /**
     * A null entity is a no-op.
     */
    public void removeEntity(final Entity entity) {
        if (entity == null) {
            return;
        }
        final EmoteRenderer renderer = this.getEntityByUuid(entity.getUniqueId());
        if (renderer != null) {
            // The renderer is unloaded and dropped from the list and its world bucket; its part
            // ids stay in entitiesBySubEntityId.
            renderer.unloadFromWorld();
            this.entities.remove(renderer);
            final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(renderer.getWorld());
            if (worldRenderers != null) {
                worldRenderers.remove(renderer);
            }
        }
        // Iterates a copy because removePassengerByUuid removes from passengers, which would break
        // iteration over the map itself.
        final HashMap<UUID, MountSeat> toRemove = new HashMap<UUID, MountSeat>(this.passengers);
        toRemove.forEach((uuid, seat) -> {
            if (seat.getRenderer() == renderer) {
                this.removePassengerByUuid(uuid);
            }
        });
        // The UUID and entity-id entries are removed even when no renderer was found.
        this.entitiesByUuid.remove(entity.getUniqueId());
        this.entitiesByEntityId.remove(entity.getEntityId());
    }

    /**
     * A renderer with a base entity is handed to removeEntity, which also releases its passengers,
     * and returns; one without a base entity has no UUID entries, so only the list and world
     * bucket are cleaned.
     */
    public void removeRenderer(final EmoteRenderer renderer) {
        if (renderer != null) {
            if (renderer.getEntity() != null) {
                this.removeEntity(renderer.getEntity());
                return;
            }
            renderer.unloadFromWorld();
            this.entities.remove(renderer);
            final ArrayList<EmoteRenderer> worldRenderers = this.entitiesByWorld.get(renderer.getWorld());
            if (worldRenderers != null) {
                worldRenderers.remove(renderer);
            }
        }
        final HashMap<UUID, MountSeat> toRemove = new HashMap<UUID, MountSeat>(this.passengers);
        toRemove.forEach((uuid, seat) -> {
            if (seat.getRenderer() == renderer) {
                this.removePassengerByUuid(uuid);
            }
        });
    }

    public void stopEntity(final EmoteRenderer renderer, final boolean playDeathSound, final boolean isEmoteReload) {
        // Only player base entities can own an emote session, so that session is closed and
        // dropped before the renderer stops.
        if (renderer.getEntity() instanceof Player) {
            final RenderSession emotePlayer = this.emotePlayers.get(renderer.getEntity().getUniqueId());
            if (emotePlayer != null) {
                emotePlayer.close();
                this.emotePlayers.remove(renderer.getEntity().getUniqueId());
            }
        }
        renderer.stop(playDeathSound, isEmoteReload);
        this.removeRenderer(renderer);
    }

    /**
     * The session is closed first, so the delayed frame and the finish callback scheduled by
     * playEmote find it closed and do nothing.
     */
    public void stopEmotePlayer(final RenderSession emotePlayer, final boolean playDeathSound, final boolean isEmoteReload) {
        final EmoteRenderer renderer = emotePlayer.renderer;
        emotePlayer.close();
        this.emotePlayers.remove(renderer.getEntity().getUniqueId());
        renderer.stop(playDeathSound, isEmoteReload);
        this.removeRenderer(renderer);
    }

    /**
     * The renderer is unindexed before its resources are released.
     */
    public void disposeEntity(final EmoteRenderer entity) {
        this.removeRenderer(entity);
        entity.releaseResources();
    }

    /**
     * Refuses an entity already seated anywhere; otherwise it seats the entity and records the
     * seat.
     */
    public boolean addPassenger(final LivingEntity entity, final MountSeat seat) {
        if (this.hasPassenger(entity)) {
            return false;
        }
        seat.attachPassenger(entity);
        this.passengers.put(entity.getUniqueId(), seat);
        return true;
    }

    /**
     * Uses the renderer's root seat; returns false when the entity is already seated or the
     * renderer has none.
     */
    public boolean mountToEntity(final LivingEntity entity, final EmoteRenderer renderer) {
        if (this.hasPassenger(entity)) {
            return false;
        }
        final MountSeat seat = renderer.getRootSeat();
        if (seat == null) {
            return false;
        }
        seat.attachPassenger(entity);
        this.passengers.put(entity.getUniqueId(), seat);
        return true;
    }

    public void removePassenger(final LivingEntity entity) {
        this.removePassengerByUuid(entity.getUniqueId());
    }

    /**
     * Does nothing when the UUID holds no seat.
     */
    public void removePassengerByUuid(final UUID uuid) {
        final MountSeat seat = this.passengers.get(uuid);
        if (seat == null) {
            return;
        }
        seat.removePassenger();
        this.passengers.remove(uuid);
    }

    /**
     * A null seat or an empty seat is a no-op; the map entry is removed before the seat lets go.
     */
    public void releasePassenger(final MountSeat seat) {
        if (seat == null || seat.passenger == null) {
            return;
        }
        this.passengers.remove(seat.passenger.getUniqueId());
        seat.removePassenger();
    }

    /**
     * Empty seats are skipped by releasePassenger.
     */
    public void releasePassengers(final EmoteRenderer renderer) {
        for (final MountSeat seat : renderer.seats) {
            this.releasePassenger(seat);
        }
    }

    public boolean hasPassenger(final LivingEntity entity) {
        return this.passengers.containsKey(entity.getUniqueId());
    }

    /**
     * Compares by identity the renderer that owns the entity's seat with the one given.
     */
    public boolean isPassengerOf(final LivingEntity entity, final EmoteRenderer renderer) {
        final MountSeat entityMountSeat = this.passengers.get(entity.getUniqueId());
        if (entityMountSeat == null) {
            return false;
        }
        final EmoteRenderer entityRenderer = entityMountSeat.owner.renderer;
        return entityRenderer == renderer;
    }

    public MountSeat getPassenger(final LivingEntity entity) {
        return this.passengers.get(entity.getUniqueId());
    }

    /**
     * The player is dismounted first, so a seated player is not teleported while still riding.
     */
    public void teleportToSafeLocation(final Player player, final boolean delayed) {
        this.removePassenger(player);
        // Cloned so the player's own location object is not changed.
        final Location location = player.getLocation().clone();
        // The new Y is the HeightUtil value for the column plus 1.5; a value of 64 gives 65.5.
        location.setY(HeightUtil.getHeight(location.getChunk(), location.getBlockX(), location.getBlockZ(), HeightMap.MOTION_BLOCKING) + 1.5f);
        if (delayed) {
            // When delayed, the teleport is queued through AsyncRunner.runSync instead of running
            // now.
            AsyncRunner.runSync(() -> player.teleport(location));
        }
        else {
            player.teleport(location);
        }
    }

    /**
     * The renderer is created with its second argument false, unlike the spawn and attach paths
     * above.
     */
    public EmoteRenderer spawnEmoteEntity(final LivingEntity sourceEntity, final String skinName, final Location location, final String modelId, final String animation) {
        final EmoteRenderer renderable = new EmoteRenderer(this.modelsById.get(modelId), false);
        renderable.setEmoteEntity(true);
        // When an animation is named, it must have a skin entry; otherwise this returns null
        // before anything is spawned or indexed.
        if (animation != null) {
            final SkinEntry entry = renderable.getSkinEntry(animation);
            if (entry == null) {
                return null;
            }
        }
        renderable.setWorld(location.getWorld());
        // Idle and action emotes and the main-hand and helmet overrides are all cleared.
        renderable.setIdleEmote(null);
        renderable.setActionEmote(null);
        renderable.setMainHandOverride(null);
        renderable.setHelmetOverride(null);
        // Without a source entity the renderer spawns at the location and re-sends passengers;
        // with one it attaches with the flag false.
        if (sourceEntity == null) {
            renderable.spawnAt(location);
            renderable.refreshPassengers();
            this.addEntity(renderable);
        }
        else {
            renderable.attachTo(sourceEntity, false);
            this.addEntity(renderable);
        }
        // The skin is applied last; playEmote passes the player's name here.
        renderable.changePlayerSkin(skinName);
        return renderable;
    }

    public EmoteRenderer getEmoteEntity(final Player player) {
        final RenderSession emotePlayer = this.getEmotePlayer(player);
        if (emotePlayer == null) {
            return null;
        }
        return emotePlayer.renderer;
    }

    public RenderSession getEmotePlayer(final Player player) {
        return this.emotePlayers.get(player.getUniqueId());
    }

    /**
     * Order matters: start event, emote lookup, ground check, stop of any running emote, spawn,
     * session registration, delayed first frame, then playback with a finish callback.
     */
    public EmoteResult playEmote(final Player player, final String animation) {
        final PlayerEmotePlayEvent emoteStartEvent = new PlayerEmotePlayEvent(player, animation);
        // A cancelled start event returns CANCELLED before any state changes.
        if (!EventCaller.call(emoteStartEvent)) {
            return EmoteResult.CANCELLED;
        }
        final dev.lone.LoneLibs.p modelHolder = dev.lone.LoneLibs.p.empty();
        final Emote emote = this.findEmote(animation, modelHolder);
        if (emote == null || !modelHolder.points()) {
            return EmoteResult.UNKNOWN_EMOTE;
        }
        // An emote that requires ground is refused while the player is in the air.
        if (!player.isOnGround() && emote.requiresGround) {
            return EmoteResult.CANCELLED;
        }
        // The old emote is stopped, which fires its STOP end event, before the new one spawns; if
        // the spawn then fails, the player is left with no emote.
        if (this.getEmotePlayer(player) != null) {
            this.stopPlayerEmote(player);
        }
        // Uses the emote model found for the animation, with the player's name as the skin.
        final EmoteRenderer renderer = this.spawnEmoteEntity(player, player.getName(), player.getLocation(), ((EntityModel) modelHolder.v).getNamespacedID(), animation);
        if (renderer == null) {
            return EmoteResult.UNKNOWN_EMOTE;
        }
        final RenderSession session = new RenderSession(player, renderer);
        this.emotePlayers.put(player.getUniqueId(), session);
        // After a delay of 43, passed to AsyncRunner.runAfter, the emote's frame is rendered
        // unless the session was closed meanwhile.
        AsyncRunner.runAfter(() -> {
            if (session.closed.get()) {
                return;
            }
            else {
                session.renderFrame(emote.frame);
                return;
            }
        }, 43);
        // The completion callback runs finishEmote through AsyncRunner.runSync.
        renderer.play(animation, 0, false, () -> AsyncRunner.runSync(() -> this.finishEmote(session)));
        return EmoteResult.PLAY;
    }

    // Searches emote models for the animation; the holder keeps the last emote model visited.
    private Emote findEmote(final String animation, final dev.lone.LoneLibs.p modelHolder) {
        Emote emote = null;
        for (final Map.Entry<String, RegisteredModel> entry : this.modelsById.entrySet()) {
            final RegisteredModel modelEntry = entry.getValue();
            if (!modelEntry.model.isEmoteModel) {
                continue;
            }
            // Map iteration order decides which model wins when two emote models define the same
            // name.
            emote = modelEntry.model.emotes.get(animation);
            modelHolder.to(modelEntry.model);
            if (emote != null) {
                break;
            }
        }
        return emote;
    }

    /**
     * Looks the emote up in emoteModels, which is empty until rebuildEmoteIndex runs. An unknown
     * name gives (false, false, null). If the renderer already uses that model, the emote plays in
     * place, giving (true, false, null). Otherwise a new renderer for the emote model is attached
     * to the same base entity, giving (true, true, modelId). Either way playback ends in
     * returnToIdle.
     */
    public static EmoteOptions playEntityEmote(final EmoteRenderer entity, final String emoteName) {
        final RegisteredModel emoteModel = (RegisteredModel) getInstance().getEmoteModels().get(emoteName);
        if (emoteModel == null) {
            return new EmoteOptions(false, false, null);
        }
        final String modelId = emoteModel.model.getNamespacedID();
        if (modelId.equals(entity.getModelId())) {
            entity.play(emoteName, 0, false, () -> returnToIdle(entity));
            return new EmoteOptions(true, false, null);
        }
        // attachEntity removes the current tracked renderer of that entity before attaching the
        // new one.
        final EmoteRenderer newEntity = createPlayerEntity(modelId, entity.getSkinName(), entity.getEntity());
        newEntity.play(emoteName, 0, false, () -> returnToIdle(newEntity));
        return new EmoteOptions(true, true, modelId);
    }

    /**
     * A renderer already on the player model just loops "idle". Otherwise, after a delay of 1, it
     * checks again and attaches a new player-model renderer with the same skin that loops "idle".
     */
    private static void returnToIdle(final EmoteRenderer entity) {
        if (!isPlayerModelEntity(entity)) {
            AsyncRunner.runLater(() -> {
                if (!isPlayerModelEntity(entity)) {
                    final EmoteRenderer playerEntity = createPlayerEntity("_iainternal:player", entity.getSkinName(), entity.getEntity());
                    playerEntity.playLoop("idle");
                    return;
                }
                else {
                    return;
                }
            }, 1L);
        }
        else {
            entity.playLoop("idle");
        }
    }

    private static EmoteRenderer createPlayerEntity(final String modelId, final String skin, final LivingEntity entity) {
        // Tracked attach, so any renderer already on the entity is replaced; without a skin
        // argument, attachEntity falls back to the skin stored on the entity.
        final EmoteRenderer newEntity = getInstance().attachEntity(modelId, entity, true);
        if (skin != null) {
            newEntity.changePlayerSkin(skin);
        }
        // initialize runs before syncViewers.
        newEntity.initialize();
        newEntity.syncViewers();
        return newEntity;
    }

    public RegisteredModel getPlayerModel() {
        return this.modelsById.get("_iainternal:player");
    }

    public List getEmoteNames() {
        // Returns the live list; rebuildEmoteIndex replaces it rather than changing it.
        return this.emoteNames;
    }

    public List getAllModelIds() {
        return this.getModelIds(true);
    }

    /**
     * With includeEmoteModels false, emote models are left out; the order follows the map's
     * iteration.
     */
    public List getModelIds(final boolean includeEmoteModels) {
        final List modelIds = new ArrayList();
        for (final Map.Entry<String, RegisteredModel> entry : getInstance().modelsById.entrySet()) {
            if (!includeEmoteModels && entry.getValue().model.isEmoteModel) {
                continue;
            }
            modelIds.add(entry.getKey());
        }
        return modelIds;
    }

    /**
     * "idle" is left out of the emote names. The names list is replaced whole, so a list obtained
     * earlier from getEmoteNames keeps its old contents; the emote model ids and models are filled
     * again from the registered models.
     */
    public void rebuildEmoteIndex() {
        final List newEmoteNames = new ArrayList();
        this.emoteModelIds.clear();
        this.emoteModels.clear();
        // The player model's animation names come first, minus "idle"; without a player model only
        // emote names are collected.
        final RegisteredModel player = getInstance().getPlayerModel();
        if (player != null) {
            newEmoteNames.addAll(player.model.getAnimationsNames());
            newEmoteNames.remove("idle");
        }
        for (final Map.Entry<String, RegisteredModel> entry : this.modelsById.entrySet()) {
            final RegisteredModel modelEntry = entry.getValue();
            if (!modelEntry.model.isEmoteModel) {
                continue;
            }
            // Names are appended as a list, so a name defined in two emote models appears twice.
            modelEntry.model.emotes.forEach((emoteName, emote) -> newEmoteNames.add(emoteName));
            this.emoteModelIds.add(modelEntry.model.getNamespacedID());
            // A name defined in two models maps to the one visited last.
            modelEntry.model.emotes.forEach((emoteName, emote) -> this.emoteModels.put(emoteName, modelEntry));
        }
        this.emoteNames = newEmoteNames;
    }

    public List getEmoteModelIds() {
        // Returns the live list, cleared and refilled in place by rebuildEmoteIndex, unlike
        // getEmoteNames.
        return this.emoteModelIds;
    }

    public HashMap getEmoteModels() {
        return this.emoteModels;
    }

    public static boolean isPlayerModelEntity(final EmoteRenderer entity) {
        // Compares the renderer's model id with the fixed player id.
        return entity.getModelId().equals("_iainternal:player");
    }

    public void stopEmote(final Player player, final Emote emote) {
        // If the player had a session, stopPlayerEmote already fired the end event; otherwise a
        // STOP event is fired here with the emote's name, so listeners get one end event either
        // way.
        if (this.stopPlayerEmote(player)) {
            return;
        }
        final PlayerEmoteEndEvent emoteEndEvent = new PlayerEmoteEndEvent(player, emote.name, PlayerEmoteEndEvent.Cause.STOP);
        EventCaller.call(emoteEndEvent);
    }

    public boolean stopPlayerEmote(final Player player) {
        final RenderSession emotePlayer = this.getEmotePlayer(player);
        if (emotePlayer != null) {
            // The event name comes from baseEntity.getName(null), and the emote stops with no
            // death sound and not as a reload.
            final PlayerEmoteEndEvent emoteEndEvent = new PlayerEmoteEndEvent(player, emotePlayer.renderer.baseEntity.getName(null), PlayerEmoteEndEvent.Cause.STOP);
            EventCaller.call(emoteEndEvent);
            this.stopEmotePlayer(emotePlayer, false, false);
            return true;
        }
        return false;
    }

    /**
     * Suspended renderers and sessions already closed (stopped, or replaced by a newer emote) are not
     * finished here. A natural finish stops with playDeathSound true.
     */
    private void finishEmote(final RenderSession session) {
        if (session.renderer.suspended || session.closed.get()) {
            return;
        }
        // A natural finish fires the FINISHED cause instead of STOP.
        final PlayerEmoteEndEvent emoteEndEvent = new PlayerEmoteEndEvent(session.player, session.renderer.baseEntity.getName(null), PlayerEmoteEndEvent.Cause.FINISHED);
        EventCaller.call(emoteEndEvent);
        this.stopEmotePlayer(session, true, false);
    }
}

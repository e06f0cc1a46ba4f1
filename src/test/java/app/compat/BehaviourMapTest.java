/*
 * Checks that item behaviours written in pack YAML are parsed into typed behaviour objects when
 * the server starts. Each test calls start to write an optional config.yml and one items.yml per
 * pack into a fresh temporary folder, then boots the server. It then reads ItemDefinition objects
 * and the by-type indexes through the PackFileLocator singleton. Load errors are checked by
 * searching the console output, with colour codes stripped, for exact message text. stop shuts the
 * server down after each test. The cases cover normal loading, reporting and capping bad values,
 * config switches that skip whole features, sound sections, and copying behaviours onto another
 * item.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import dev.lone.itemsadder.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BehaviourMapTest {
    /**
     * Several entries here are built to miss on purpose. keep_on_death has enabled: false.
     * goo_bucket names the liquid demo:goo, which neither pack defines. ghoul's mob cannot load at
     * enable. The fuel items mix a namespaced key ("demo:oil": 50) with a vanilla material written
     * as a section (COAL), so both forms of fuel entry are parsed.
     */
    static final String DEMO = """
        info:
          namespace: demo
        items:
          bullet: {material: IRON_NUGGET}
          oil: {material: INK_SAC}
          blaster:
            material: STICK
            behaviours:
              gun: {projectile: demo:bullet}
              hat: {}
              keep_on_death: {enabled: false}
              music_disc: {song: {name: demo.song1, description: "A short tune"}}
          briquette: {behaviours: {fuel: {burn_ticks: 2400, machines: [FURNACE, smoker]}}}
          cart:
            behaviours:
              vehicle:
                small: false
                speed: {drive: 0.5, jump: 0.4}
                hitbox: {length: 2, width: 1.5, height: 1.2}
                smoke: {amount: 3}
                fuel:
                  start: 100
                  max: 500
                  items: {"demo:oil": 50, COAL: {fuel_amount: 20, return_item: demo:bullet}}
                sound: {break: {name: minecraft:block.metal.break, volume: 0.7}}
          stall:
            behaviours:
              furniture_sit: {sit_height: 0.4}
              furniture_trade_machine:
                title: Stall
                permission: demo.stall
                gui_texture: {left: demo:stall_left, right: demo:stall_right}
                trades_list:
                  swap:
                    result: {item: demo:bullet, amount: 8}
                    ingredients: {slot1: {item: EMERALD, amount: 2}, slot2: {item: demo:oil}}
              furniture:
                entity: item_frame
                solid: true
                hitbox: {length: 1, width: 1, height: 2}
                placeable_on: {ceiling: false}
                permission_suffix: {break: stall}
                sound: {place: {name: minecraft:block.wood.place, pitch: 1.2}}
          ghoul:
            behaviours:
              mob:
                ai: ZOMBIE
                visual: HUSK
                animation: {walk: demo:ghoul_walk}
                boss_bar: {enabled: true, style: SEGMENTED_10, color: RED}
                max_health: 40
                potion_effects: {fast: {type: SPEED, duration: 200, amplifier: 1}}
          wraith:
            behaviours:
              mob: {special: {wither_projectile: skullz}, potion_effects: {a: {type: SPEEDY}, b: {type: GLOWING, duration: 40}}}
              mob_animation: {}
          ghoul_walk: {behaviours: {mob_animation: {}}}
          ghoul_egg: {behaviours: {spawn_egg: {type: ZOMBIE}}}
          goo_bucket:
            behaviours:
              liquid_bucket: {name: demo:goo}
              liquid_analyzer: {}
          acid_bucket: {behaviours: {liquid_bucket: {name: world:acid}}}
          oak_sapling: {behaviours: {sapling: {tree_populator: magic_tree}}}
          pine_sapling: {behaviours: {sapling: {tree_populator: pine}}}
        """;
    /** Another content folder, walked after demo's: the populators and liquids that demo's items name. */
    static final String WORLD = """
        info: {namespace: world}
        tree_populators: {magic_tree: {}, pine: {}}
        liquids: {acid: {}}
        """;
    /**
     * Each item breaks one loading rule, or two for crate and shop, and
     * reportsMistakesAndLoadsTheRest expects one log line per mistake. The rules broken are:
     * burn_ticks above 32767, a machine name that is not a furnace machine, hitbox length 7 over
     * the vehicle limit of 6, an entity type not allowed or not valid for furniture, a solid
     * height of 4.5 over 3, an offset of 6 over 5, a gui_texture without right, and a trades_list
     * that is a plain value rather than a section.
     */
    static final String OOPS = """
        info:
          namespace: oops
        items:
          bad_gun:   {behaviours: {gun: {projectile: oops:nothing}}}
          hot_coal:  {behaviours: {fuel: {burn_ticks: 40000, machines: [FURNACE, TOASTER]}}}
          big_cart:  {behaviours: {vehicle: {hitbox: {length: 7}, fuel: {items: {"oops:ghost": 5}}}}}
          statue:    {behaviours: {furniture: {entity: ZOMBIE}}}
          lamp:      {behaviours: {furniture: {entity: piglet}}}
          crate:     {behaviours: {furniture: {solid: true, hitbox: {height: 4.5, height_offset: 6}}}}
          shop:      {behaviours: {block_trade_machine: {gui_texture: {left: oops:l}}}}
          seedling:  {behaviours: {sapling: {tree_populator: nope}}}
          egg:       {behaviours: {spawn_egg: {type: dragonish}}}
          stand:     {behaviours: {furniture_trade_machine: {trades_list: none}}}
        """;

    /**
     * JUnit gives each test its own directory, so packs and config written by one test are never
     * seen by another.
     */
    @TempDir
    Path dir;
    /**
     * Assigned by start and shut down by stop after each test.
     */
    CraftServer server;

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Writes config.yml (when given) and contents/<pack>/configs/items.yml for each pack/text pair, then starts. */
    void start(String config, String... packs) throws IOException {
        // Everything start writes goes under this data folder, and the server reads it from there
        // when it starts.
        Path data = TestServer.dataFolder(dir).toPath();
        if (config != null) {
            // Needed because the config may be written before any pack folder exists. The pack
            // loop below makes its own parent folders.
            Files.createDirectories(data);
            Files.writeString(data.resolve("config.yml"), config);
        }
        // packs alternates a pack name and its YAML text, so it must have an even length and i
        // steps by 2. For example, "demo", DEMO, "world", WORLD writes
        // contents/demo/configs/items.yml and then contents/world/configs/items.yml.
        for (int i = 0; i < packs.length; i += 2) {
            Path file = data.resolve("contents/" + packs[i] + "/configs/items.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, packs[i + 1]);
        }
        // The server starts only after all files are written, because behaviours are loaded when
        // it enables.
        server = TestServer.start(dir);
    }

    static PackFileLocator locator() {
        return PackFileLocator.getInstance();
    }

    static ItemDefinition item(String id) {
        return locator().getItemDefinition(id);
    }

    @SuppressWarnings("unchecked")
    static <T extends Behaviour> T behaviour(String id, String name) {
        return (T) item(id).behaviourMap.getBehaviour(name);
    }

    List<String> lines() {
        // Removes each § together with the character after it, so "§cFailed loading" becomes
        // "Failed loading" and expected messages can be written without colour codes.
        return server.getConsoleLines().stream().map(l -> l.replaceAll("§.", "")).toList();
    }

    String file(String pack) {
        // Builds the path the same way the loader prints it, so log assertions can include the
        // exact file name.
        return PathUtil.normalizePath(TestServer.dataFolder(dir).getPath() + "/contents/" + pack + "/configs/items.yml");
    }

    boolean logged(String text) {
        // A substring match over all console lines, so each expected message only has to appear
        // somewhere in the output.
        return lines().stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void loadsBehavioursAtEnable() throws IOException {
        // The world pack is loaded too, so demo's sapling populators and the acid liquid can be
        // resolved.
        start(null, "demo", DEMO, "world", WORLD);
        GunBehaviour gun = behaviour("demo:blaster", "gun");
        // The projectile is the same ItemDefinition instance that the locator holds for
        // demo:bullet, not a copy.
        assertSame(item("demo:bullet"), gun.projectile);
        // keep_on_death is absent because its section sets enabled: false.
        assertEquals(List.of("gun", "hat", "music_disc"), item("demo:blaster").behaviourMap.behaviours.keySet().stream().sorted().toList());
        MusicDiscBehaviour disc = behaviour("demo:blaster", "music_disc");
        assertEquals("A short tune", disc.description);
        assertEquals("demo.song1", disc.name);
        FuelBehaviour fuel = behaviour("demo:briquette", "fuel");
        assertEquals(2400, fuel.burnTicks);
        assertEquals(List.of(Material.FURNACE, Material.SMOKER), fuel.machines);

        VehicleBehaviour cart = behaviour("demo:cart", "vehicle");
        assertFalse(cart.small);
        // drive, jump and the hitbox come from the file. stepHeight 0.3, sitHeight 1.0 and
        // flySpeed 0 are the values used when those keys are not set.
        assertEquals(List.of(0.3F, 1.0F, 0.5F, 0.4F, 0.0F, 2F, 1.5F, 1.2F),
            List.of(cart.stepHeight, cart.sitHeight, cart.driveSpeed, cart.jumpSpeed, cart.flySpeed, cart.length, cart.width, cart.height));
        assertEquals(List.of(100, 500, 3), List.of(cart.fuelStart, cart.fuelMax, cart.smokeAmount));
        // smokeZ is not in the file, so this is the value the loader gives on its own.
        assertEquals(-0.8, cart.smokeZ);
        // Fuel items keep file order: the oil entry comes before COAL.
        VehicleFuelItem oil = cart.fuelItems.get(0);
        VehicleFuelItem coal = cart.fuelItems.get(1);
        assertEquals(Material.INK_SAC, oil.fuel.getType());
        // The plain-number form ("demo:oil": 50) sets only the amount. The section form sets
        // fuel_amount and builds the return item with a stack size of 1.
        assertNull(oil.returnItem);
        assertEquals(50, oil.amount);
        assertEquals(Material.COAL, coal.fuel.getType());
        assertEquals(20, coal.amount);
        assertEquals(Material.IRON_NUGGET, coal.returnItem.getType());
        assertEquals(1, coal.returnItem.getAmount());

        FurnitureSitBehaviour sit = behaviour("demo:stall", "furniture_sit");
        assertEquals(0.4, sit.sitHeight);
        // sit_height comes from the file, and both flags are true without being set.
        assertTrue(sit.oppositeDirection && sit.sitAllSolidBlocks);
        TradeMachineBehaviour trades = behaviour("demo:stall", "furniture_trade_machine");
        // The furniture_trade_machine key creates the furniture subtype of TradeMachineBehaviour.
        assertInstanceOf(FurnitureTradeMachineBehaviour.class, trades);
        assertEquals("demo.stall", trades.permission);
        assertEquals(-97, trades.titleOffset);
        assertEquals("Stall", trades.builtTitle);
        // Each trade is an array with the result first, then slot1 and slot2. slot2 gives no
        // amount, so it defaults to 1.
        ItemStack[] swap = trades.trades.get("swap");
        assertEquals(List.of(Material.IRON_NUGGET, Material.EMERALD, Material.INK_SAC), List.of(swap[0].getType(), swap[1].getType(), swap[2].getType()));
        assertEquals(List.of(8, 2, 1), List.of(swap[0].getAmount(), swap[1].getAmount(), swap[2].getAmount()));
        FurnitureBehaviour furniture = behaviour("demo:stall", "furniture");
        assertEquals(EntityType.ITEM_FRAME, furniture.entityType);
        assertTrue(furniture.isSolid());
        assertFalse(furniture.smallHitbox);
        // -1 is the light level when none is configured.
        assertEquals(-1, furniture.lightLevel);
        assertEquals(List.of(1F, 1F, 2F, 0F, 0F, 0F), List.of(furniture.length, furniture.width, furniture.height,
            furniture.lengthOffset, furniture.widthOffset, furniture.heightOffset));
        // Only ceiling is set, to false; walls and floor stay true.
        assertEquals(List.of(true, false, true), List.of(furniture.placeableOnWalls, furniture.placeableOnCeiling, furniture.placeableOnFloor));
        assertEquals("stall", furniture.breakPermissionSuffix);
        // permission_suffix sets only break, so place stays null.
        assertNull(furniture.placePermissionSuffix);

        assertNotNull(behaviour("demo:ghoul_walk", "mob_animation"));
        assertEquals(EntityType.ZOMBIE, ((SpawnEggBehaviour) behaviour("demo:ghoul_egg", "spawn_egg")).entityType);
        assertNull(behaviour("demo:goo_bucket", "liquid_bucket"));
        assertEquals("world:acid", ((LiquidBucketBehaviour) behaviour("demo:acid_bucket", "liquid_bucket")).liquid.name);
        assertEquals("magic_tree", ((SaplingBehaviour) behaviour("demo:oak_sapling", "sapling")).populator.name);
        assertEquals("pine", ((SaplingBehaviour) behaviour("demo:pine_sapling", "sapling")).populator.name);
        assertNotNull(behaviour("demo:goo_bucket", "liquid_analyzer"));
        // ghoul's only behaviour is its mob, which fails at enable with the log line below, so its
        // map stays empty.
        for (String none : new String[]{"demo:bullet", "demo:oil", "demo:ghoul"}) {
            assertTrue(item(none).behaviourMap.behaviours.isEmpty(), none);
        }
        assertTrue(logged("Failed loading demo:ghoul in file " + file("demo") + " Download LibsDisguises: ci.md-5.net/job/LibsDisguises/"));

        // The 13 types are gun, hat, music_disc, fuel, vehicle, furniture_sit,
        // furniture_trade_machine, furniture, mob_animation, spawn_egg, liquid_bucket,
        // liquid_analyzer and sapling. mob and keep_on_death get no entry.
        assertEquals(13, locator().behavioursByType.size());
        // behavioursByType maps each type to a map from namespaced id to the ItemDefinition.
        assertEquals(Map.of("demo:stall", item("demo:stall")), locator().behavioursByType.get("furniture"));
        assertEquals(List.of("demo:blaster"), locator().namespacedIdsByType.get("gun"));
        // idsByType holds the same items as namespacedIdsByType, but without the namespace.
        assertEquals(List.of("blaster"), locator().idsByType.get("gun"));
        // Only acid_bucket is listed, because goo_bucket's liquid_bucket failed. The map sends the
        // id to itself.
        assertEquals(Map.of("demo:acid_bucket", "demo:acid_bucket"), locator().liquidBucketItems);
    }

    @Test
    void reportsMistakesAndLoadsTheRest() throws IOException {
        // demo is loaded alongside oops so the goo_bucket failure from demo's file is reported in
        // this run as well.
        start(null, "demo", DEMO, "oops", OOPS);
        // Most messages end with ". File <path>", while the fuel messages use "File: " instead.
        String fileSuffix = ". File " + file("oops");
        // Messages are matched verbatim, including the doubled spaces in the spawn_egg and
        // liquid_bucket lines.
        for (String error : new String[]{
            "Projectile item 'oops:nothing' not found for gun 'oops:bad_gun'" + fileSuffix,
            "'burn_ticks' for fuel 'oops:hot_coal' is greater than the max value '32767'. Capped to it. File: " + file("oops"),
            "machine 'TOASTER' set for fuel 'oops:hot_coal' is not a furnace machine. Please fix it. File: ",
            "Hitbox too big (max 6) for item oops:big_cart'" + fileSuffix,
            "Fuel item 'oops:ghost' not found for vehicle 'oops:big_cart'" + fileSuffix,
            "Entity type 'ZOMBIE' not allowed (only ARMOR_STAND, ITEM_FRAME or GLOW_ITEM_FRAME) for item 'oops:statue'" + fileSuffix,
            "Entity type 'piglet' not valid for item 'oops:lamp'" + fileSuffix,
            "Solid hitbox too big (max 3) for item oops:crate'" + fileSuffix,
            "Hitbox offsets too big (max 5) for item oops:crate'" + fileSuffix,
            "Missing texture for furniture_trade_machine oops:shop. Check if left and right textures exist" + fileSuffix,
            "No trades_list found for item 'oops:shop'" + fileSuffix,
            "Cannot create sapling 'oops:seedling'. tree_populator 'nope' doesn't exist" + fileSuffix,
            "Cannot add spawn_egg behaviour  to  'oops:egg' failed to load" + fileSuffix,
            "Failed loading item oops:stand" + fileSuffix,
            "Cannot add liquid_bucket behaviour  to  'demo:goo_bucket' failed to load. File " + file("demo")}) {
            // The message text is passed as the failure message, so a failed run names the line
            // that was not logged.
            assertTrue(logged(error), error);
        }
        FuelBehaviour fuel = behaviour("oops:hot_coal", "fuel");
        // burn_ticks is capped to 32767 instead of being rejected, and only the invalid machine is
        // dropped from the list.
        assertEquals(32767, fuel.burnTicks);
        assertEquals(List.of(Material.FURNACE), fuel.machines);
        VehicleBehaviour cart = behaviour("oops:big_cart", "vehicle");
        // A hitbox that is too big resets all three sizes to 1, not only length. The unknown fuel
        // item is left out.
        assertEquals(List.of(1F, 1F, 1F), List.of(cart.length, cart.width, cart.height));
        assertTrue(cart.fuelItems.isEmpty());
        FurnitureBehaviour crate = behaviour("oops:crate", "furniture");
        // The solid height is capped at 3, but heightOffset stays 6 even though it was reported as
        // over 5.
        assertEquals(List.of(1F, 1F, 3F, 6F), List.of(crate.length, crate.width, crate.height, crate.heightOffset));
        // The shop keeps its behaviour despite both errors, with an empty trade map.
        assertTrue(((TradeMachineBehaviour) behaviour("oops:shop", "block_trade_machine")).trades.isEmpty());
        // Each of these items had one behaviour and it failed, so nothing is kept.
        for (String none : new String[]{"oops:bad_gun", "oops:statue", "oops:lamp", "oops:seedling", "oops:egg"}) {
            assertTrue(item(none).behaviourMap.behaviours.isEmpty(), none);
        }
        // statue and lamp failed, so they are not indexed; only the two furniture items that
        // loaded appear.
        assertEquals(List.of("demo:stall", "oops:crate"), ((Map<String, ?>) locator().behavioursByType.get("furniture")).keySet().stream().sorted().toList());
    }

    @Test
    void featureSwitches() throws IOException {
        // Both features are switched off in config.yml before start, so the loader sees the
        // switches at enable.
        start("liquids: {enabled: false}\nmobs: {enabled: false}\n", "demo", DEMO);
        assertTrue(item("demo:goo_bucket").behaviourMap.behaviours.isEmpty());
        // Unlike the lookup failure in the previous test, skipped liquid behaviours log nothing
        // about the item.
        assertFalse(logged("goo_bucket"));
        assertTrue(logged("Didn't load demo:ghoul in file " + file("demo") + " mobs are disabled in config.yml"));
        assertTrue(item("demo:ghoul").behaviourMap.behaviours.isEmpty());

        // These two statics stand in for enabled mobs and the dependency the mob needs.
        // loadBehaviours can then rebuild one item's map after enable, using the locator.
        MobSettings.mobsEnabled = true;
        Main.libsDisguisesLoaded = true;
        item("demo:ghoul").behaviourMap.loadBehaviours(locator());
        MobBehaviour mob = behaviour("demo:ghoul", "mob");
        // The boss bar style and color are kept as the strings from the file.
        assertEquals(List.of("ZOMBIE", "HUSK", "SEGMENTED_10", "RED"), List.of(mob.ai, mob.visual, mob.bossBarStyle, mob.bossBarColor));
        // bossBarEnabled comes from the file. invisible and clearInventory are true without being
        // set.
        assertTrue(mob.invisible && mob.bossBarEnabled && mob.clearInventory);
        // The walk animation resolves to the ghoul_walk item instance. No attack animation is set,
        // so it stays null.
        assertSame(item("demo:ghoul_walk"), mob.walkAnimation);
        assertNull(mob.attackAnimation);
        // -999 and the -1 speeds are the values used when size and speeds are not set.
        assertEquals(-999, mob.size);
        assertEquals(40.0, mob.maxHealth);
        assertEquals(List.of(-1.0, -1.0), List.of(mob.movementSpeed, mob.flyingSpeed));
        // ghoul sets no special section, so this is the default wither projectile.
        assertEquals(EntityType.WITHER_SKULL, mob.witherProjectile);
        PotionEffect effect = mob.potionEffects.get(0);
        // The effect is built from the section's type, duration and amplifier.
        assertEquals(List.of(PotionEffectType.SPEED, 200, 1), List.of(effect.getType(), effect.getDuration(), effect.getAmplifier()));

        // Bad names in a mob are reported; the mob keeps the rest and the item's later behaviours load.
        item("demo:wraith").behaviourMap.loadBehaviours(locator());
        assertTrue(logged("Entity type 'skullz' not valid for item 'demo:wraith'. File " + file("demo")));
        assertTrue(logged("Potion effect type 'SPEEDY' not valid for item 'demo:wraith'. File " + file("demo")));
        MobBehaviour wraith = behaviour("demo:wraith", "mob");
        // The invalid SPEEDY entry is dropped and b is kept.
        assertEquals(List.of(PotionEffectType.GLOWING), wraith.potionEffects.stream().map(PotionEffect::getType).toList());
        assertNotNull(behaviour("demo:wraith", "mob_animation"));
    }

    @Test
    void soundsComeFromTheirOwnSection() throws IOException {
        // An entry after furniture leaves its sounds as furniture's section set them.
        start(null, "demo", DEMO, "moved", """
            info: {namespace: moved}
            items:
              stall: {behaviours: {furniture: {sound: {place: {pitch: 1.2}}}, furniture_sit: {}}}
            """);
        // The break name and volume come from the file, and pitch defaults to 0.8. Place uses the
        // default sound with volume 1.0 and pitch 0.8.
        PlaceBreakSounds cart = ((VehicleBehaviour) behaviour("demo:cart", "vehicle")).sounds;
        assertEquals(List.of("minecraft:block.metal.break", 0.7F, 0.8F, "minecraft:entity.armor_stand.place", 1.0F, 0.8F),
            List.of(cart.breakSound, cart.breakVolume, cart.breakPitch, cart.placeSound, cart.placeVolume, cart.placePitch));
        // Only the place section is set, so the stall's place volume stays 1.0 while its pitch is
        // 1.2. Break keeps the defaults.
        PlaceBreakSounds stall = ((FurnitureBehaviour) behaviour("demo:stall", "furniture")).sounds;
        assertEquals(List.of("minecraft:entity.armor_stand.break", 1.0F, 0.8F, "minecraft:block.wood.place", 1.0F, 1.2F),
            List.of(stall.breakSound, stall.breakVolume, stall.breakPitch, stall.placeSound, stall.placeVolume, stall.placePitch));
        PlaceBreakSounds after = ((FurnitureBehaviour) behaviour("moved:stall", "furniture")).sounds;
        assertEquals(1.2F, after.placePitch);
    }

    @Test
    void copiesOnlyMissingBehaviours() throws IOException {
        // The bullet is given its own hat, so the copy below has one behaviour it must not
        // overwrite.
        start(null, "demo", DEMO.replace("bullet: {material: IRON_NUGGET}", "bullet: {material: IRON_NUGGET, behaviours: {hat: {}}}"));
        ItemDefinition bullet = item("demo:bullet");
        Behaviour hat = bullet.behaviourMap.getBehaviour("hat");
        item("demo:blaster").behaviourMap.copyBehavioursTo(locator(), bullet);
        // Behaviours the target already has are left as they are, so the original hat instance
        // remains.
        assertSame(hat, bullet.behaviourMap.getBehaviour("hat"));
        // Copied behaviours are new objects whose item is the target.
        for (String name : new String[]{"gun", "music_disc"}) {
            Behaviour copy = bullet.behaviourMap.getBehaviour(name);
            assertSame(bullet, copy.getItem());
            assertNotSame(item("demo:blaster").behaviourMap.getBehaviour(name), copy);
        }
        // The target is indexed under the copied keys, once, like a loaded item; the source is not added again.
        assertEquals(List.of("demo:blaster", "demo:bullet"), locator().namespacedIdsByType.get("gun"));
        // Indexing a copy adds the target's entries once, in both the namespaced and plain lists.
        assertEquals(List.of("blaster", "bullet"), locator().idsByType.get("gun"));
        assertSame(bullet, ((Map<?, ?>) locator().behavioursByType.get("gun")).get("demo:bullet"));
        // bullet's hat was indexed at load, before blaster's, and copying did not add it again.
        assertEquals(List.of("demo:bullet", "demo:blaster"), locator().namespacedIdsByType.get("hat"));

        // A furniture copy also gets its own sounds object rather than sharing the source's.
        item("demo:stall").behaviourMap.copyBehavioursTo(locator(), bullet);
        FurnitureBehaviour copied = (FurnitureBehaviour) bullet.behaviourMap.getBehaviour("furniture");
        assertSame(bullet, copied.getItem());
        assertNotSame(((FurnitureBehaviour) behaviour("demo:stall", "furniture")).sounds, copied.sounds);
    }
}

/*
 * Builds an item's behaviour objects from its config and indexes the item by behaviour name in a
 * PackFileLocator. loadBehaviours reads the name list under the item's config prefix and skips
 * entries whose enabled flag is false. For each known name it builds one behaviour from the keys
 * below that name, logging and dropping bad settings, and then registers the item with the
 * locator. Referenced item IDs, textures, liquid types and spawn eggs are resolved through the
 * locator while loading runs. The resulting name-to-behaviour map backs hasBehaviour and
 * getBehaviour, and copyBehavioursTo uses it to fill another item's map.
 */
package app.compat;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class BehaviourMap {
   /**
    * Raw map from a behaviour name such as "gun" or "furniture" to its behaviour object, so each
    * name holds at most one entry and a later put replaces an earlier one. It is public:
    * copyBehavioursTo on another map writes into this field directly.
    */
   public final HashMap behaviours = new HashMap<>();
   /**
    * The item whose config is read and which is registered with the locator; getSoundBehaviour
    * also reaches behaviours through its behaviourMap.
    */
   final ItemDefinition item;

   /**
    * Only stores the item; the map stays empty until loadBehaviours or another map's
    * copyBehavioursTo fills it.
    */
   public BehaviourMap(ItemDefinition item) {
      this.item = item;
   }

   /**
    * Order matters: every behaviour is built and put into the map first, and only then is the
    * whole map registered with the locator at the end.
    */
   public void loadBehaviours(PackFileLocator locator) {
      List names = this.item.getConfig().getList(this.item.getConfigPrefix() + ".behaviours");
      // An item with no behaviours list returns here, before registerBehaviours, so the locator
      // never hears about it.
      if (names == null) {
         return;
      }

      // If a name appears twice in the list, its case runs twice and the second object replaces
      // the first under the same key.
      for (String name : (List<String>) names) {
         String path = this.item.getConfigPrefix() + ".behaviours." + name;
         // The enabled flag defaults to true, so a behaviour without that key is loaded.
         if (!this.item.getConfig().get(path + ".enabled", true)) {
            continue;
         }

         // Each case puts its object under its own name only on success; any name not listed
         // reaches default and adds nothing.
         switch (name) {
         case "gun": {
            String projectileId = this.item.getConfig().getString(path + ".projectile");
            ItemDefinition projectile = locator.getItemDefinition(projectileId);
            // Both failure paths log and skip the gun. The first message is used when no
            // projectile ID is set, and the second names the ID that could not be resolved.
            if (projectile == null) {
               if (projectileId == null) {
                  ConsoleLog.error("Projectile item not found for gun '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath());
                  continue;
               }
               ConsoleLog.error(
                  "Projectile item '"
                     + projectileId
                     + "' not found for gun '"
                     + this.item.getNamespacedID()
                     + "'. File "
                     + this.item.getConfig().getFilePath()
               );
               continue;
            }

            GunBehaviour gun = new GunBehaviour(this.item, projectile);
            this.behaviours.put("gun", gun);
            break;
         }
         case "hat":
            if (this.item.getConfig().isSection(path)) {
               HatBehaviour hat = new HatBehaviour(this.item);
               this.behaviours.put("hat", hat);
            }
            break;
         case "keep_on_death":
            if (this.item.getConfig().isSection(path)) {
               KeepOnDeathBehaviour keepOnDeath = new KeepOnDeathBehaviour(this.item);
               this.behaviours.put("keep_on_death", keepOnDeath);
            }
            break;
         case "fuel": {
            // A missing burn_ticks falls back to 1600 ticks.
            int burnTicks = this.item.getConfig().get(path + ".burn_ticks", 1600);
            // Burn time is stored as a short
            if (burnTicks > Short.MAX_VALUE) {
               // Capping before the cast keeps the short from wrapping: 40000 becomes 32767 here,
               // and values from 0 to 32767 pass unchanged.
               burnTicks = Short.MAX_VALUE;
               ConsoleLog.warn(
                  "'burn_ticks' for fuel '"
                     + this.item.getNamespacedID()
                     + "' is greater than the max value '32767'. Capped to it. File: "
                     + this.item.getConfig().getFilePath()
               );
            }

            FuelBehaviour fuel = new FuelBehaviour(this.item, (short) burnTicks);
            // Machines are optional. Each name is upper-cased before the Material lookup, so
            // "furnace" resolves to FURNACE, and an unknown name is logged and skipped while the
            // fuel itself is still added.
            if (this.item.getConfig().contains(path + ".machines")) {
               for (String machine : this.item.getConfig().getStringList(path + ".machines")) {
                  if (EnumNames.isValid(machine, Material.class)) {
                     fuel.machines.add(Material.valueOf(machine.toUpperCase()));
                     continue;
                  }
                  ConsoleLog.error(
                     "machine '"
                        + machine
                        + "' set for fuel '"
                        + this.item.getNamespacedID()
                        + "' is not a furnace machine. Please fix it. File: "
                        + this.item.getConfig().getFilePath()
                  );
               }
            }

            this.behaviours.put("fuel", fuel);
            break;
         }
         case "music_disc": {
            MusicDiscBehaviour musicDisc = new MusicDiscBehaviour(
               this.item,
               this.item.getConfig().getString(path + ".song.description"),
               this.item.getConfig().getString(path + ".song.name")
            );
            this.behaviours.put("music_disc", musicDisc);
            break;
         }
         case "vehicle": {
            // The small flag prefers "small", then falls back to "small_hitbox", then to true.
            // Fuel start and max default to -1 when missing.
            VehicleBehaviour vehicle = new VehicleBehaviour(
               this.item,
               this.item.getConfig().get(path + ".fixed_rotation", false),
               this.item.getConfig().get(path + ".small", this.item.getConfig().get(path + ".small_hitbox", true)),
               this.item.getConfig().get(path + ".step_height", 0.3F),
               this.item.getConfig().get(path + ".sit_height", 1.0F),
               this.item.getConfig().get(path + ".speed.drive", 0.3F),
               this.item.getConfig().get(path + ".speed.jump", 0.3F),
               this.item.getConfig().get(path + ".speed.fly", 0.0F),
               this.item.getConfig().get(path + ".fuel.start", -1),
               this.item.getConfig().get(path + ".fuel.max", -1)
            );
            // Each hitbox side prefers the hitbox key and falls back to the size.x, size.y or
            // size.z key, then to 1.0.
            float length = this.item.getConfig().get(path + ".hitbox.length", this.item.getConfig().get(path + ".size.x", 1.0F));
            float width = this.item.getConfig().get(path + ".hitbox.width", this.item.getConfig().get(path + ".size.y", 1.0F));
            float height = this.item.getConfig().get(path + ".hitbox.height", this.item.getConfig().get(path + ".size.z", 1.0F));
            // The hitbox is applied only when no side exceeds 6; a single oversized side rejects
            // all three. For example, length 7 with width 2 and height 2 logs the error and
            // setHitbox is never called.
            if (!(length > 6.0F) && !(width > 6.0F) && !(height > 6.0F)) {
               vehicle.setHitbox(length, width, height);
            } else {
               ConsoleLog.error("Hitbox too big (max 6) for item " + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath());
            }

            // Smoke defaults to amount 0 with an offset of (0, 0, -0.8).
            vehicle.setSmoke(
               this.item.getConfig().get(path + ".smoke.amount", 0),
               this.item.getConfig().get(path + ".smoke.offset.x", 0.0D),
               this.item.getConfig().get(path + ".smoke.offset.y", 0.0D),
               this.item.getConfig().get(path + ".smoke.offset.z", -0.8D)
            );
            String fuelItemsPath = path + ".fuel.items.";
            List fuelItems = this.item.getConfig().getList(path + ".fuel.items");
            if (fuelItems != null) {
               // Each listed fuel ID must resolve to an ItemStack through the locator; an unknown
               // ID is logged and skipped without stopping the other fuels.
               for (String fuelId : (List<String>) fuelItems) {
                  ItemStack fuelStack = locator.getItemStack(fuelId);
                  if (fuelStack == null) {
                     ConsoleLog.error(
                        "Fuel item '" + fuelId + "' not found for vehicle '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath()
                     );
                     continue;
                  }

                  // A plain integer under the fuel's key is taken as its fuel amount with no
                  // return item. Otherwise the entry is read as a section with an optional
                  // return_item and a fuel_amount that defaults to 1.
                  if (this.item.getConfig().getYaml().isInt(fuelItemsPath + fuelId)) {
                     vehicle.addFuelItem(new VehicleFuelItem(fuelStack, null, this.item.getConfig().getInt(fuelItemsPath + "." + fuelId)));
                     continue;
                  }

                  String returnItemId = this.item.getConfig().getStringOrDefault(fuelItemsPath + "." + fuelId + ".return_item", null);
                  ItemStack returnStack = returnItemId != null ? locator.getItemStack(returnItemId) : null;
                  vehicle.addFuelItem(
                     new VehicleFuelItem(fuelStack, returnStack, this.item.getConfig().get(fuelItemsPath + "." + fuelId + ".fuel_amount", 1))
                  );
               }
            }

            this.behaviours.put("vehicle", vehicle);
            break;
         }
         case "furniture": {
            // The fallback order here is the reverse of the vehicle's: "small_hitbox" first, then
            // "small", then false.
            boolean smallHitbox = this.item.getConfig().get(path + ".small_hitbox", this.item.getConfig().get(path + ".small", false));
            // The default is ARMOR_STAND. An unparsable name is passed to the callback for
            // logging, and a null result leaves the switch without adding furniture.
            EntityType entityType = this.item.getConfig().get(
               path + ".entity",
               EntityType.ARMOR_STAND,
               invalidType -> ConsoleLog.error(
                  "Entity type '" + invalidType + "' not valid for item '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath()
               )
            );
            if (entityType == null) {
               break;
            }

            // Only armor stands and item-frame types pass; any other valid entity type is logged
            // and the furniture is dropped.
            if (entityType != EntityType.ARMOR_STAND && !ItemFrameTypes.isItemFrame(entityType)) {
               ConsoleLog.error(
                  "Entity type '"
                     + entityType.toString()
                     + "' not allowed (only ARMOR_STAND, ITEM_FRAME or GLOW_ITEM_FRAME) for item '"
                     + this.item.getNamespacedID()
                     + "'. File "
                     + this.item.getConfig().getFilePath()
               );
               break;
            }

            // Below the 1.16 R1 version ID, item frames are swapped for an armor stand, and the
            // small hitbox is forced on whatever the config said.
            if (ItemFrameTypes.isItemFrame(entityType) && MinecraftVersion.getVersion().getVersionId() < MinecraftVersion.MC1_16_R1.getVersionId()) {
               ConsoleLog.warn(
                  "Entity type '"
                     + entityType
                     + "' is available only on MC 1.16+. Using ARMOR_STAND instead. Item: "
                     + this.item.getNamespacedID()
                     + "'. File "
                     + this.item.getConfig().getFilePath()
               );
               entityType = EntityType.ARMOR_STAND;
               smallHitbox = true;
            }

            FurnitureBehaviour furniture = new FurnitureBehaviour(
               this.item,
               entityType,
               this.item.getConfig().get(path + ".gravity", false),
               this.item.getConfig().get(path + ".fixed_rotation", false),
               smallHitbox,
               this.item.getConfig().get(path + ".light_level", -1),
               this.item.getConfig().get(path + ".solid", false),
               this.item.getConfig().get(path + ".opposite_direction", false),
               this.item.getConfig().get(path + ".cancel_drop", false),
               this.item.getConfig().get(path + ".shift_interact_rotate", true)
            );
            float length = this.item.getConfig().get(path + ".hitbox.length", 1.0F);
            float width = this.item.getConfig().get(path + ".hitbox.width", 1.0F);
            float height = this.item.getConfig().get(path + ".hitbox.height", 1.0F);
            // The error is logged only for solid furniture, but the clamp below applies to every
            // furniture. For example, a non-solid length of 4.5 silently becomes 3, while a solid
            // one logs the error and also becomes 3.
            if (furniture.isSolid() && (length > 3.0F || width > 3.0F || height > 3.0F)) {
               ConsoleLog.error("Solid hitbox too big (max 3) for item " + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath());
            }

            furniture.setHitbox(Math.min(length, 3.0F), Math.min(width, 3.0F), Math.min(height, 3.0F));
            float lengthOffset = this.item.getConfig().get(path + ".hitbox.length_offset", 0.0F);
            float widthOffset = this.item.getConfig().get(path + ".hitbox.width_offset", 0.0F);
            float heightOffset = this.item.getConfig().get(path + ".hitbox.height_offset", 0.0F);
            // Unlike the sizes, offsets above 5 are only logged and are still applied unchanged:
            // an offset of 6 is set as 6.
            if (lengthOffset > 5.0F || widthOffset > 5.0F || heightOffset > 5.0F) {
               ConsoleLog.error(
                  "Hitbox offsets too big (max 5) for item " + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath()
               );
            }

            furniture.setHitboxOffset(lengthOffset, widthOffset, heightOffset);
            // All three placement surfaces default to allowed.
            furniture.setPlaceableOn(
               this.item.getConfig().get(path + ".placeable_on.walls", true),
               this.item.getConfig().get(path + ".placeable_on.ceiling", true),
               this.item.getConfig().get(path + ".placeable_on.floor", true)
            );
            // Each permission suffix is set only when its key exists, so absent keys leave the
            // behaviour's own default untouched.
            if (this.item.getConfig().contains(path + ".permission_suffix.break")) {
               furniture.setBreakPermissionSuffix(this.item.getConfig().getStringOrDefault(path + ".permission_suffix.break", null));
            }

            if (this.item.getConfig().contains(path + ".permission_suffix.place")) {
               furniture.setPlacePermissionSuffix(this.item.getConfig().getStringOrDefault(path + ".permission_suffix.place", null));
            }

            this.behaviours.put("furniture", furniture);
            break;
         }
         case "furniture_sit": {
            // Sitting defaults to a height of 0.0, with opposite_direction and
            // sit_all_solid_blocks on.
            FurnitureSitBehaviour furnitureSit = new FurnitureSitBehaviour(
               this.item,
               this.item.getConfig().get(path + ".sit_height", 0.0D),
               this.item.getConfig().get(path + ".opposite_direction", true),
               this.item.getConfig().get(path + ".sit_all_solid_blocks", true)
            );
            this.behaviours.put("furniture_sit", furnitureSit);
            break;
         }
         case "furniture_trade_machine":
         case "block_trade_machine": {
            // Both trade machine kinds share the rest of this case through the common
            // TradeMachineBehaviour type; only the concrete class and the map key depend on the
            // name.
            TradeMachineBehaviour tradeMachine;
            if (name.equals("furniture_trade_machine")) {
               tradeMachine = new FurnitureTradeMachineBehaviour(this.item, this.item.getConfig().getStringOrDefault(path + ".title", "Trades"));
               // The machine is put into the map before any validation, so it stays even if the
               // textures or the trades list turn out to be missing.
               this.behaviours.put("furniture_trade_machine", tradeMachine);
            } else {
               tradeMachine = new BlockTradeMachineBehaviour(this.item, this.item.getConfig().getStringOrDefault(path + ".title", "Trades"));
               this.behaviours.put("block_trade_machine", tradeMachine);
            }

            if (this.item.getConfig().contains(path + ".permission")) {
               tradeMachine.setPermission(this.item.getConfig().getString(path + ".permission"));
            }

            if (this.item.getConfig().contains(path + ".gui_texture")) {
               // Textures need both left and right. build() runs only on this path, so a
               // gui_texture section missing either side logs an error and the machine is never
               // built. The title offset defaults to -97.
               if (this.item.getConfig().contains(path + ".gui_texture.left") && this.item.getConfig().contains(path + ".gui_texture.right")) {
                  tradeMachine.setLeftTexture(
                     PackFileLocator.getInstance().textures.getTexture(this.item.getConfig().getString(path + ".gui_texture.left"))
                  );
                  tradeMachine.setRightTexture(
                     PackFileLocator.getInstance().textures.getTexture(this.item.getConfig().getString(path + ".gui_texture.right"))
                  );
                  tradeMachine.setTitleOffset(this.item.getConfig().get(path + ".gui_texture.title_offset", -97));
                  tradeMachine.build();
               } else {
                  ConsoleLog.error(
                     "Missing texture for furniture_trade_machine "
                        + this.item.getNamespacedID()
                        + ". Check if left and right textures exist. File "
                        + this.item.getConfig().getFilePath()
                  );
               }
            }

            String tradesPath = path + ".trades_list";
            if (!this.item.getConfig().contains(path + ".trades_list")) {
               ConsoleLog.error("No trades_list found for item '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath());
               // continue, not break: besides skipping the trades, it also skips the sound step at
               // the end of the loop for this name, while the machine remains in the map without
               // trades.
               continue;
            }

            // Each trade ID is read as a section under trades_list. A trade is added only when its
            // result and slot1 ingredient resolve; any failure skips just that trade.
            for (String tradeId : (List<String>) this.item.getConfig().getList(path + ".trades_list")) {
               if (!this.item.getConfig().contains(tradesPath + "." + tradeId + ".result.item")) {
                  ConsoleLog.error("No result for trade '" + tradeId + "' of " + this.item.getNamespacedID() + ". File " + this.item.getConfig().getFilePath());
                  continue;
               }

               ItemStack result = locator.getItemStackOrLog(
                  this.item.getConfig().getString(tradesPath + "." + tradeId + ".result.item"), this.item.getConfig().getFilePath()
               );
               if (result == null) {
                  continue;
               }

               // Each amount defaults to 1 and is set on the stack returned by the locator.
               result.setAmount(this.item.getConfig().get(tradesPath + "." + tradeId + ".result.amount", 1));
               ItemStack ingredient1 = locator.getItemStackOrLog(
                  this.item.getConfig().getString(tradesPath + "." + tradeId + ".ingredients.slot1.item"), this.item.getConfig().getFilePath()
               );
               if (ingredient1 == null) {
                  continue;
               }

               ingredient1.setAmount(this.item.getConfig().get(tradesPath + "." + tradeId + ".ingredients.slot1.amount", 1));
               ItemStack ingredient2 = null;
               // Slot2 is optional and stays null when absent, but when it is configured and does
               // not resolve, the whole trade is skipped rather than added with one ingredient.
               if (this.item.getConfig().contains(tradesPath + "." + tradeId + ".ingredients.slot2.item")) {
                  ingredient2 = locator.getItemStackOrLog(
                     this.item.getConfig().getString(tradesPath + "." + tradeId + ".ingredients.slot2.item"), this.item.getConfig().getFilePath()
                  );
                  if (ingredient2 == null) {
                     continue;
                  }

                  ingredient2.setAmount(this.item.getConfig().get(tradesPath + "." + tradeId + ".ingredients.slot2.amount", 1));
               }

               tradeMachine.addTrade(tradeId, result, ingredient1, ingredient2);
            }
            break;
         }
         case "mob": {
            // Both gates, the mob setting and the loaded-library flag, are checked before any mob
            // key is read. Each logs and leaves the item without a mob behaviour.
            if (!MobSettings.mobsEnabled) {
               ConsoleLog.info(
                  ChatColor.YELLOW
                     + "Didn't load "
                     + ChatColor.AQUA
                     + this.item.getNamespacedID()
                     + ChatColor.GRAY
                     + " in file "
                     + this.item.getConfig().getFilePath().replace("\\data\\items_packs\\", "")
                     + ChatColor.YELLOW
                     + " mobs are disabled in config.yml"
               );
               break;
            }

            if (!Main.libsDisguisesLoaded) {
               ConsoleLog.error(
                  "Failed loading "
                     + ChatColor.YELLOW
                     + this.item.getNamespacedID()
                     + ChatColor.GRAY
                     + " in file "
                     + this.item.getConfig().getFilePath().replace("\\data\\items_packs\\", "")
                     + ChatColor.RED
                     + " Download LibsDisguises: "
                     + ChatColor.AQUA
                     + "ci.md-5.net/job/LibsDisguises/"
               );
               break;
            }

            // The animations are optional: each resolves to an item definition only when its key
            // is set and is null otherwise.
            String walkAnimation = this.item.getConfig().getStringOrDefault(path + ".animation.walk", null);
            String attackAnimation = this.item.getConfig().getStringOrDefault(path + ".animation.attack", null);
            MobBehaviour mob = new MobBehaviour(
               this.item,
               this.item.getConfig().getStringOrDefault(path + ".ai", "ZOMBIE"),
               this.item.getConfig().getStringOrDefault(path + ".visual", "ZOMBIE"),
               this.item.getConfig().get(path + ".invisible", true),
               this.item.getConfig().get(path + ".boss_bar.enabled", false),
               this.item.getConfig().get(path + ".baby", false),
               this.item.getConfig().getStringOrDefault(path + ".hit_color", null),
               walkAnimation != null ? locator.getItemDefinition(walkAnimation) : null,
               attackAnimation != null ? locator.getItemDefinition(attackAnimation) : null
            );
            mob.setClearInventory(this.item.getConfig().get(path + ".clear_inventory", true));
            mob.setJumpOnAttack(this.item.getConfig().get(path + ".jump_on_attack", false));
            mob.setSwimming(this.item.getConfig().get(path + ".swimming", false));
            // The -999 and -1.0 defaults used for the head locks, size, health and speeds are
            // passed on as they are when a key is missing.
            mob.setLockHeadRotationY(this.item.getConfig().get(path + ".lock_head_rotation.y", -999.0F));
            mob.setLockHeadRotationX(this.item.getConfig().get(path + ".lock_head_rotation.x", -999.0F));
            mob.setYOffset(this.item.getConfig().get(path + ".y_offset", 0.0F));
            mob.setUpsideDown(this.item.getConfig().get(path + ".upside_down", false));
            mob.setSize(this.item.getConfig().get(path + ".size", -999));
            mob.setMaxHealth(this.item.getConfig().get(path + ".max_health", -999.0D));
            mob.setBossBarStyle(this.item.getConfig().getStringOrDefault(path + ".boss_bar.style", null));
            mob.setBossBarColor(this.item.getConfig().getStringOrDefault(path + ".boss_bar.color", null));
            mob.setMovementSpeed(this.item.getConfig().get(path + ".speed.movement", -1.0D));
            mob.setFlyingSpeed(this.item.getConfig().get(path + ".speed.flying", -1.0D));
            // The wither projectile defaults to WITHER_SKULL; an invalid name goes to the logging
            // callback.
            mob.setWitherProjectile(
               this.item.getConfig().get(
                  path + ".special.wither_projectile",
                  EntityType.WITHER_SKULL,
                  invalidType -> ConsoleLog.error(
                     "Entity type '" + invalidType + "' not valid for item '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath()
                  )
               )
            );

            ConfigurationSection potionEffects = this.item.getConfig().getConfigurationSection(path + ".potion_effects");
            if (potionEffects != null) {
               // Only the direct children of potion_effects are read, each being one effect
               // section.
               for (String effectKey : potionEffects.getKeys(false)) {
                  // An unknown or missing type is logged and that effect is skipped.
                  String effectName = potionEffects.getString(effectKey + ".type");
                  PotionEffectType effectType = effectName != null ? PotionEffectType.getByName(effectName) : null;
                  if (effectType == null) {
                     ConsoleLog.error(
                        "Potion effect type '" + effectName + "' not valid for item '" + this.item.getNamespacedID() + "'. File " + this.item.getConfig().getFilePath()
                     );
                     continue;
                  }

                  // A missing duration or amplifier reads as 0 through Bukkit's getInt. The two
                  // false flags turn off the ambient style and the particles for every effect.
                  mob.addPotionEffect(
                     new PotionEffect(
                        effectType,
                        potionEffects.getInt(effectKey + ".duration"),
                        potionEffects.getInt(effectKey + ".amplifier"),
                        false,
                        false
                     )
                  );
               }
            }

            this.behaviours.put("mob", mob);
            break;
         }
         case "mob_animation": {
            MobAnimationBehaviour mobAnimation = new MobAnimationBehaviour(this.item);
            this.behaviours.put("mob_animation", mobAnimation);
            break;
         }
         case "spawn_egg": {
            String entityName = this.item.getConfig().getStringOrDefault(path + ".type", null);
            SpawnEggBehaviour spawnEgg = null;
            // The type name is first tried as a Bukkit entity type through valueOf, which needs
            // the exact constant name. Only after that is it looked up as a spawn egg item in the
            // locator.
            if (EntityTypes.isEntityType(entityName)) {
               spawnEgg = new SpawnEggBehaviour(this.item, EntityType.valueOf(entityName));
            } else if (locator.isSpawnEggItem(entityName)) {
               spawnEgg = new SpawnEggBehaviour(this.item, locator.getSpawnEggEntity(entityName, true));
            }

            if (spawnEgg != null) {
               this.behaviours.put("spawn_egg", spawnEgg);
               break;
            }

            // This is reached only when neither lookup produced a spawn egg.
            ConsoleLog.error(
               "Cannot add spawn_egg behaviour  to  '"
                  + this.item.getNamespacedID()
                  + "' failed to load. File "
                  + this.item.getConfig().getFilePath()
            );
            break;
         }
         case "liquid_bucket":
            // Both the server version gate, 1.16 R2 or newer, and the liquids.enabled setting,
            // which defaults to true, must hold before anything is built.
            if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_16_R2.getVersionId()
               && Main.settings.get("liquids.enabled", true)) {
               LiquidBucketBehaviour liquidBucket = new LiquidBucketBehaviour(
                  this.item,
                  PackFileLocator.getInstance().liquidTypes.get(this.item.getConfig().getStringOrDefault(path + ".name", null))
               );
               if (liquidBucket.liquid != null) {
                  this.behaviours.put("liquid_bucket", liquidBucket);
                  // On success the locator also records a mapping from the behaviour's item ID to
                  // this item's namespaced ID.
                  PackFileLocator.getInstance().liquidBucketItems.put(liquidBucket.getItem().getNamespacedID(), this.item.getNamespacedID());
                  break;
               }

               ConsoleLog.error(
                  "Cannot add liquid_bucket behaviour  to  '"
                     + this.item.getNamespacedID()
                     + "' failed to load. File "
                     + this.item.getConfig().getFilePath()
               );
               break;
            }

            // When the version is new enough but liquids are disabled, this check fails too, so
            // the bucket is dropped without any message.
            if (MinecraftVersion.getVersion().getVersionId() < MinecraftVersion.MC1_16_R2.getVersionId()) {
               ConsoleLog.error(
                  "Cannot add liquid_bucket behaviour  to '"
                     + this.item.getNamespacedID()
                     + "' THIS FEATURE IS ONLY FOR MINECRAFT 1.16.3 AND UP!. File: "
                     + this.item.getConfig().getFileName()
               );
            }
            break;
         case "liquid_analyzer":
            // Unlike liquid_bucket, the analyzer is considered only when its config entry is a
            // section; any other value is ignored silently.
            if (this.item.getConfig().isSection(path)) {
               if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_16_R2.getVersionId()
                  && Main.settings.get("liquids.enabled", true)) {
                  LiquidAnalyzerBehaviour liquidAnalyzer = new LiquidAnalyzerBehaviour(this.item);
                  if (liquidAnalyzer != null) {
                     this.behaviours.put("liquid_analyzer", liquidAnalyzer);
                     break;
                  }

                  ConsoleLog.error(
                     "Cannot add liquid_analyzer behaviour  to  '"
                        + this.item.getNamespacedID()
                        + "' failed to load. File "
                        + this.item.getConfig().getFilePath()
                  );
                  break;
               }

               // As with the bucket, disabled liquids on a new enough server drop the analyzer
               // without logging.
               if (MinecraftVersion.getVersion().getVersionId() < MinecraftVersion.MC1_16_R2.getVersionId()) {
                  ConsoleLog.error(
                     "Cannot add liquid_analyzer behaviour  to '"
                        + this.item.getNamespacedID()
                        + "' THIS FEATURE IS ONLY FOR MINECRAFT 1.16.3 AND UP!. File "
                        + this.item.getConfig().getFilePath()
                  );
               }
            }
            break;
         case "sapling": {
            // A sapling needs a populator name that exists in TreePopulator's static populators
            // map; a missing name and an unknown name each log their own error.
            String populatorName = this.item.getConfig().getStringOrDefault(path + ".tree_populator", null);
            if (populatorName == null) {
               ConsoleLog.error(
                  "Cannot create sapling '" + this.item.getNamespacedID() + ". You didn't set tree_populator in sapling behaviour. File " + this.item.getConfig().getFilePath()
               );
               break;
            }

            TreePopulator populator = TreePopulator.populators.get(populatorName);
            if (populator == null) {
               ConsoleLog.error(
                  "Cannot create sapling '"
                     + this.item.getNamespacedID()
                     + "'. tree_populator '"
                     + populatorName
                     + "' doesn't exist. File "
                     + this.item.getConfig().getFilePath()
               );
               break;
            }

            SaplingBehaviour sapling = new SaplingBehaviour(this.item, populator);
            this.behaviours.put("sapling", sapling);
            break;
         }
         default:
            break;
         }

         // Furniture and vehicles read their break/place sounds from their own behaviour section
         SoundBehaviour soundBehaviour = this.getSoundBehaviour();
         if (soundBehaviour != null && soundBehaviour == this.behaviours.get(name)) {
            // If not configured, break and place sounds fall back to the armor stand sounds, at
            // volume 1.0 and pitch 0.8.
            soundBehaviour.sounds
               .setBreakSound(
                  this.item.getConfig().getStringOrDefault(path + ".sound.break.name", "minecraft:entity.armor_stand.break"),
                  this.item.getConfig().get(path + ".sound.break.volume", 1.0F),
                  this.item.getConfig().get(path + ".sound.break.pitch", 0.8F)
               );
            soundBehaviour.sounds
               .setPlaceSound(
                  this.item.getConfig().getStringOrDefault(path + ".sound.place.name", "minecraft:entity.armor_stand.place"),
                  this.item.getConfig().get(path + ".sound.place.volume", 1.0F),
                  this.item.getConfig().get(path + ".sound.place.pitch", 0.8F)
               );
         }
      }

      this.registerBehaviours(locator);
   }

   /**
    * Adds this item to three locator indexes for each behaviour key. The maps overwrite by
    * namespaced ID; the lists get the item's IDs only when the map did not hold it under that key yet.
    */
   private void registerBehaviours(PackFileLocator locator) {
      for (Map.Entry entry : (Set<Map.Entry>) this.behaviours.entrySet()) {
         // computeIfAbsent makes the per-key map and lists on first use. Because put returns null
         // only for a new namespaced ID, calling this twice for the same item, as copyBehavioursTo
         // may do on a target, still leaves one entry in each list.
         if (((HashMap) locator.behavioursByType.computeIfAbsent(entry.getKey(), key -> new HashMap<>()))
            .put(this.item.getNamespacedID(), this.item) == null) {
            ((List) locator.namespacedIdsByType.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()))
               .add(this.item.getNamespacedID());
            ((List) locator.idsByType.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()))
               .add(this.item.getId());
         }
      }
   }

   /**
    * Checks by key only, so a name is present exactly when some path above stored an object under
    * it.
    */
   public boolean hasBehaviour(String name) {
      return this.behaviours.containsKey(name);
   }

   /**
    * Returns null for a name that was never stored; otherwise it casts the stored object to
    * Behaviour.
    */
   public Behaviour getBehaviour(String name) {
      return (Behaviour) this.behaviours.get(name);
   }

   /**
    * Furniture wins over vehicle: a vehicle is returned only when the item has no furniture
    * behaviour, and the result is null when it has neither.
    */
   public SoundBehaviour getSoundBehaviour() {
      SoundBehaviour soundBehaviour = (SoundBehaviour) this.item.behaviourMap.getBehaviour("furniture");
      if (soundBehaviour == null) {
         soundBehaviour = (SoundBehaviour) this.item.behaviourMap.getBehaviour("vehicle");
      }

      return soundBehaviour;
   }

   /**
    * Behaviours the target already has are kept. Only missing keys are filled, with per-target
    * copies from copyFor, and the target is registered under them.
    */
   public void copyBehavioursTo(PackFileLocator locator, ItemDefinition target) {
      for (Map.Entry entry : (Set<Map.Entry>) this.behaviours.entrySet()) {
         if (target.behaviourMap.behaviours.containsKey(entry.getKey())) {
            continue;
         }
         // The target receives whatever copyFor returns for it, stored under the same name.
         Behaviour copy = ((Behaviour) entry.getValue()).copyFor(target);
         target.behaviourMap.behaviours.put(entry.getKey(), copy);
      }

      // Registration runs even when nothing was copied. Names the target already had are
      // registered again, which the first-put check keeps from duplicating list entries.
      target.behaviourMap.registerBehaviours(locator);
   }
}

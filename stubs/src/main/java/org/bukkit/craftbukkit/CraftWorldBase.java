// Stand-in for CraftBukkit's CraftWorld: block data per position (default air) and the entities of one world.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.entity.CraftArmorStandBase;
import org.bukkit.craftbukkit.entity.CraftEntityBase;
import org.bukkit.craftbukkit.entity.CraftLivingEntityBase;
import org.bukkit.craftbukkit.entity.CraftSlimeBase;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftWorldBase implements World {
    private record Pos(int x, int y, int z) {
    }

    private record CraftChunk(World world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }
    }

    protected final CraftServer server;
    private final String name;
    private final Map<Pos, BlockData> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public CraftWorldBase(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(new Pos(x, y, z));
        return data != null ? data.clone() : Material.AIR.createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(new Pos(x, y, z));
        } else {
            blocks.put(new Pos(x, y, z), data.clone());
        }
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        int highest = getMinHeight() - 1;
        for (Map.Entry<Pos, BlockData> e : blocks.entrySet()) {
            Pos p = e.getKey();
            if (p.x == x && p.z == z && p.y > highest && heightMap.counts(e.getValue().getMaterial())) {
                highest = p.y;
            }
        }
        return highest;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        // Nothing is loaded or generated here, unlike CraftBukkit, where getChunkAt loads the
        // chunk.
        return new CraftChunk(this, x, z);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public int getMinHeight() {
        // Picked only by server version here; a real world takes its minimum height from its
        // dimension, so a 1.18 Nether still starts at 0.
        return server.isVersionAtLeast(18) ? -64 : 0;
    }

    @Override
    public int getViewDistance() {
        return server.getViewDistance();
    }

    @Override
    public Location getSpawnLocation() {
        // Always 0.5, 64, 0.5 here, whereas a real world returns its stored spawn point, which
        // setSpawnLocation can move.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        if (!type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        }
        Class<? extends CraftEntityBase> fallback = type == EntityType.SLIME ? CraftSlimeBase.class
                : type == EntityType.ARMOR_STAND ? CraftArmorStandBase.class
                : type.isAlive() ? CraftLivingEntityBase.class : CraftEntityBase.class;
        StringBuilder rel = new StringBuilder("entity.Craft");
        for (String part : type.name().split("_")) {
            rel.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        Location at = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        CraftEntityBase entity = server.createVersioned(rel.toString(), fallback, type, at);
        addEntity(entity);
        return entity;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}

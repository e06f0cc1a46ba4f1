// Stand-in for CraftBukkit's CraftLivingEntity: AI and visibility flags, eye height, potion effects.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftLivingEntityBase extends CraftEntityBase implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private boolean ai = true;
    private boolean invisible;

    public CraftLivingEntityBase(EntityType type, Location location) {
        super(type, location);
    }

    protected CraftLivingEntityBase(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    @Override
    public double getEyeHeight() {
        // Fixed per type here, 1.62 for any unlisted one; a real entity's eye height follows its
        // pose and size, as when sneaking or as a baby.
        return switch (getType()) {
            case ARMOR_STAND -> 1.7775;
            case SLIME -> 0.325;
            case PIG, SHEEP -> 0.765;
            case CHICKEN -> 0.644;
            case SPIDER -> 0.65;
            case COW -> 1.3;
            default -> 1.62;
        };
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public synchronized boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

}

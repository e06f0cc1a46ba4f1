// Stand-in for org.bukkit.entity.LivingEntity: an entity with AI, eyes and potion effects.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    double getEyeHeight();

    Location getEyeLocation();

    void setAI(boolean ai);

    void setInvisible(boolean invisible);

    boolean addPotionEffect(PotionEffect effect);

}

package app.compat;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

/**
 * A loaded model with the settings its entities get.
 */
public class RegisteredModel {
    public final EntityModel model;
    public final String name;
    public final EntityType baseType;
    public final boolean invisible;
    public final boolean glowing;
    public final boolean aiDisabled;
    public final boolean gravity;
    public final boolean showBase;
    public final boolean persistent;
    public final boolean indexing;
    public final boolean flag;
    public final boolean flag2;
    /**
     * Set after construction through the setters; unlike the flags above, these can change.
     */
    public double heightOffset;
    public String sound;
    public String hurtSound;
    public double width;
    public double height;

    public RegisteredModel(EntityModel model, String name, EntityType baseType, boolean invisible, boolean glowing, boolean aiDisabled, boolean gravity, boolean showBase, boolean persistent, boolean indexing, boolean flag, boolean flag2) {
        this.model = model;
        this.name = name;
        this.baseType = baseType;
        this.invisible = invisible;
        this.glowing = glowing;
        this.aiDisabled = aiDisabled;
        this.gravity = gravity;
        this.showBase = showBase;
        this.persistent = persistent;
        this.indexing = indexing;
        this.flag = flag;
        this.flag2 = flag2;
    }

    public void setHeightOffset(double heightOffset) {
        this.heightOffset = heightOffset;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setHurtSound(String hurtSound) {
        this.hurtSound = hurtSound;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Puts the model's settings on a base entity; the base is hidden unless the model shows it. With storeId the
     * model id is saved on the entity, and a skin, if given, is saved too, so the entity can be restored later.
     */
    public void applyTo(LivingEntity entity, String skin, boolean storeId) {
        // The base is visible only when invisible is false and showBase is true.
        entity.setInvisible(this.invisible || !this.showBase);
        entity.setGlowing(this.glowing);
        entity.setAI(!this.aiDisabled);
        entity.setGravity(this.gravity);
        entity.setPersistent(this.persistent);
        // Without storeId no id is written, but a non-null skin is still saved.
        if (storeId) {
            CustomEntityManager.setCustomEntityId(entity, this.model.getNamespacedID());
        }
        // The skin is written even when no id is stored.
        if (skin != null) {
            CustomEntityManager.setCustomEntitySkin(entity, skin);
        }
    }
}

/*
 * Holds a vehicle item's settings: movement values fixed at construction, a hitbox that stays a 1
 * by 1 by 1 box until setHitbox replaces it, a smoke amount with its offset, and the accepted
 * fuels in the order they were added. Because it extends SoundBehaviour, copies also get their own
 * place and break sounds.
 */
package app.compat;

import java.util.ArrayList;
import java.util.List;

/**
 * A rideable vehicle: movement, hitbox, smoke and the fuels it accepts.
 */
public class VehicleBehaviour extends SoundBehaviour {
    final boolean fixedRotation;
    final boolean small;
    final float stepHeight;
    final float sitHeight;
    final float driveSpeed;
    final float jumpSpeed;
    final float flySpeed;
    final int fuelStart;
    final int fuelMax;
    float length = 1.0F;
    float width = 1.0F;
    float height = 1.0F;
    /**
     * Stays 0, with a zero offset, until setSmoke is called.
     */
    int smokeAmount;
    double smokeX;
    double smokeY;
    double smokeZ;
    /**
     * Kept in insertion order; addFuelItem does not check for duplicates.
     */
    final List<VehicleFuelItem> fuelItems = new ArrayList<>();

    public VehicleBehaviour(ItemDefinition item, boolean fixedRotation, boolean small, float stepHeight, float sitHeight,
                            float driveSpeed, float jumpSpeed, float flySpeed, int fuelStart, int fuelMax) {
        super(item);
        this.fixedRotation = fixedRotation;
        this.small = small;
        this.stepHeight = stepHeight;
        this.sitHeight = sitHeight;
        this.driveSpeed = driveSpeed;
        this.jumpSpeed = jumpSpeed;
        this.flySpeed = flySpeed;
        this.fuelStart = fuelStart;
        this.fuelMax = fuelMax;
    }

    public void setHitbox(float length, float width, float height) {
        this.length = length;
        this.width = width;
        this.height = height;
    }

    public void setSmoke(int amount, double x, double y, double z) {
        this.smokeAmount = amount;
        this.smokeX = x;
        this.smokeY = y;
        this.smokeZ = z;
    }

    public void addFuelItem(VehicleFuelItem fuelItem) {
        fuelItems.add(fuelItem);
    }
}

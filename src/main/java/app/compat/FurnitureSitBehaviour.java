/*
 * Holds the sitHeight, oppositeDirection and sitAllSolidBlocks values for a furniture item, all
 * fixed at construction and never changed here.
 */
package app.compat;

/**
 * Lets players sit on the furniture.
 */
public class FurnitureSitBehaviour extends Behaviour {
    final double sitHeight;
    final boolean oppositeDirection;
    final boolean sitAllSolidBlocks;

    public FurnitureSitBehaviour(ItemDefinition item, double sitHeight, boolean oppositeDirection, boolean sitAllSolidBlocks) {
        super(item);
        this.sitHeight = sitHeight;
        this.oppositeDirection = oppositeDirection;
        this.sitAllSolidBlocks = sitAllSolidBlocks;
    }
}

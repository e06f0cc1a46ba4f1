package app.compat;

/**
 * One behaviour of a custom item, owned by that item.
 */
public abstract class Behaviour implements Cloneable {
    ItemDefinition item;

    protected Behaviour(ItemDefinition item) {
        this.item = item;
    }

    public ItemDefinition getItem() {
        return item;
    }

    /**
     * A shallow copy that belongs to the target item.
     */
    public Behaviour copyFor(ItemDefinition target) {
        // Behaviour implements Cloneable, so clone only fails if a subclass overrides it to
        // refuse. Fields other than item stay shared with the source.
        try {
            Behaviour copy = (Behaviour) clone();
            copy.item = target;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

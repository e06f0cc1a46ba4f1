// Stand-in for org.bukkit.persistence.PersistentDataType: the type a value is stored as in a data container.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<Z> getComplexType();

    record PrimitivePersistentDataType<P>(Class<P> type) implements PersistentDataType<P, P> {

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}

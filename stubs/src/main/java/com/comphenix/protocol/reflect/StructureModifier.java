// Stand-in for ProtocolLib's StructureModifier: reads and writes chosen fields of one object by their index.
package com.comphenix.protocol.reflect;

import java.lang.reflect.Field;
import java.util.List;

public class StructureModifier<T> {
    private final Object target;
    private final List<Field> fields;

    public StructureModifier(Object target, List<Field> fields) {
        this.target = target;
        this.fields = fields;
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        Field field = fields.get(index);
        try {
            return (T) field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        }
    }

    /** Writes the field; a boxed value goes into a primitive field. */
    public StructureModifier<T> write(int index, T value) {
        Field field = fields.get(index);
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + field, e);
        }
        return this;
    }

    public int size() {
        return fields.size();
    }
}

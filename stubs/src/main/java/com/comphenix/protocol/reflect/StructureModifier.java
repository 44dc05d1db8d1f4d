// Stand-in for ProtocolLib's StructureModifier: a packet's fields of one kind; a field never written reads as empty.
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, T> fields = new HashMap<>();
    private final T empty;

    public StructureModifier(T empty) {
        this.empty = empty;
    }

    public T read(int index) {
        // Any index is accepted; ProtocolLib throws past the last field.
        return fields.getOrDefault(index, empty);
    }

    public StructureModifier<T> write(int index, T value) {
        fields.put(index, value);
        return this;
    }
}

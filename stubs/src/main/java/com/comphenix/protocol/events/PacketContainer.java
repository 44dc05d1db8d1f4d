// Stand-in for ProtocolLib's PacketContainer: a packet's type and its fields, read and written by kind and index.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

public class PacketContainer {
    private final PacketType type;
    /**
     * Every packet here has every kind of field at any index, whatever its type; ProtocolLib gives
     * a packet only the fields its class declares.
     */
    private final StructureModifier<Integer> integers = new StructureModifier<>(0);
    private final StructureModifier<Short> shorts = new StructureModifier<>((short) 0);
    private final StructureModifier<Boolean> booleans = new StructureModifier<>(false);
    private final StructureModifier<Double> doubles = new StructureModifier<>(0.0);
    private final StructureModifier<Float> floats = new StructureModifier<>(0f);
    private final StructureModifier<EnumWrappers.EntityUseAction> actions = new StructureModifier<>(null);

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<Short> getShorts() {
        return shorts;
    }

    public StructureModifier<Boolean> getBooleans() {
        return booleans;
    }

    public StructureModifier<Double> getDoubles() {
        return doubles;
    }

    public StructureModifier<Float> getFloat() {
        return floats;
    }

    public StructureModifier<EnumWrappers.EntityUseAction> getEntityUseActions() {
        return actions;
    }
}

// Stand-in for Mojang's DynamicOps (DataFixerUpper): only what this mod's codecs pass through.
package com.mojang.serialization;

import java.util.Map;

/** A data format the codecs write to and read from; the getters answer null when the value has another shape. */
public interface DynamicOps<T> {
    T createString(String value);

    T createIntList(int[] values);

    T createMap(Map<String, T> entries);

    String getStringValue(T input);

    int[] getIntList(T input);

    Map<String, T> getMapValues(T input);
}

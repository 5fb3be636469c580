/*
 * Fixed set of allowed plot sizes, each holding one integer that fromSize maps back to its
 * constant.
 */
package com.ixmevex.ccm.towndata.zones;

import java.util.Arrays;
import java.util.Optional;

public enum PlotSize {

    EIGHT(8),
    SIXTEEN(16),
    THIRTY_TWO(32),
    SIXTY_FOUR(64);

    private final int size;

    PlotSize(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }

    /**
     * Returns empty for any unlisted size, such as 48 or 0; 16 yields SIXTEEN.
     */
    public static Optional<PlotSize> fromSize(int size) {
        return Arrays.stream(values())
                .filter(p -> p.size == size)
                .findFirst();
    }
}

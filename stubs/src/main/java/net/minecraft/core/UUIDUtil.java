// Stand-in for Minecraft's UUIDUtil (the host): only the members this mod calls.
package net.minecraft.core;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** uuidToIntArray(UUID) */
    public static int[] m_235881_(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    /** uuidFromIntArray(int[]) */
    public static UUID m_235885_(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}

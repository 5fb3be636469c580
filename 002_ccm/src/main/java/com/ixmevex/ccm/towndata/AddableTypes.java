package com.ixmevex.ccm.towndata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.phys.AABB;

public class AddableTypes {
    public static final Map<String, String> ALL_TYPE_LABELS = Map.of(
            "residential", "R",
            "park", "P",
            "road", "Rd",
            "arena", "A",
            "fountain", "F",
            "construction zone", "Cz"
    );

    /** Returns ARGB color as int for a plot type. */
    public static int getColorFromType(String type) {
        if (type == null) return 0xFF000000;
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "residential" -> 0xFF50C878; // emerald green
            case "commercial"  -> 0xFF2196F3; // blue
            case "industrial"  -> 0xFFFF9800; // orange
            case "park"        -> 0xFF8BC34A; // green
            case "fountain"    -> 0xFF29B6F6; // light blue
            case "farm"        -> 0xFFCDDC39; // lime
            case "military"    -> 0xFFF44336; // red
            case "road"        -> 0xFF90D5FF; // pale blue
            case "arena"       -> 0xFFC8A2C8;  // lilac
            case "construction zone" -> 0xFFF28C28;  // orange
            default            -> 0xFF000000; // black/unknown
        };
    }

    /** Converts an ARGB int to an RGBA float[4]. */
    public static float[] argbToFloats(int argb) {
        float a = ((argb >> 24 & 0xFF)) / 255.0f;
        float r = ((argb >> 16 & 0xFF)) / 255.0f;
        float g = ((argb >> 8 & 0xFF)) / 255.0f;
        float b = ((argb & 0xFF)) / 255.0f;
        return new float[]{r, g, b, a};
    }

    // -------------------- Wand-assignable registry --------------------

    public record Entry(String typeKey, Function<AABB, TownPlot> factory) {}

    private static final Map<String, Entry> WAND_REGISTRY = new LinkedHashMap<>();

    /** Types that must never be assignable via the wand. */
    private static final Set<String> BLACKLIST = Set.of("road", "arena");

    static {
        register(ParkPlot.TYPE,      ParkPlot::new);
        register(FountainPlot.TYPE,  FountainPlot::new);
    }

    private static void register(String key, Function<AABB, TownPlot> factory) {
        if (BLACKLIST.contains(key)) {
            throw new IllegalArgumentException("Cannot register blacklisted type as wand-addable: " + key);
        }
        WAND_REGISTRY.put(key, new Entry(key, factory));
    }

    /** All wand-addable types in registration order. */
    public static List<Entry> allWandTypes() {
        return List.copyOf(WAND_REGISTRY.values());
    }

    /** Lookup wand entry by type key (case-insensitive). Null if not registered. */
    public static Entry getWandEntry(String typeKey) {
        if (typeKey == null) return null;
        return WAND_REGISTRY.get(typeKey.toLowerCase(Locale.ROOT));
    }

    /** True if this type can be assigned via the wand. */
    public static boolean isWandAssignable(String typeKey) {
        return typeKey != null && WAND_REGISTRY.containsKey(typeKey.toLowerCase(Locale.ROOT));
    }

    /** Factory: creates a plot instance of the requested type for the given AABB. */
    public static TownPlot createPlot(String typeKey, AABB area) {
        Entry entry = getWandEntry(typeKey);
        if (entry == null) {
            throw new IllegalArgumentException("Not a wand-assignable type: " + typeKey);
        }
        return entry.factory().apply(area);
    }
}

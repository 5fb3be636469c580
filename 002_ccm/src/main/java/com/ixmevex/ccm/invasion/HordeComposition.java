package com.ixmevex.ccm.invasion;

/**
 * Stateless value type describing a single invasion horde's composition.
 * Scales with town population.
 *
 * <pre>
 * Population thresholds (first emission is >= 20), before the maxHordeSize cap:
 *
 *   pop  20  ->  50 zombies, 0 skeletons
 *   pop  30  -> 100 zombies, 0 skeletons
 *   pop  40  -> 200 zombies, 10 skeletons
 *   pop  50  -> 400 zombies, 20 skeletons
 *   pop  60  -> 800 zombies, 30 skeletons
 *   pop  70  -> 1600 zombies, 40 skeletons
 *   ...
 * </pre>
 *
 * The zombie component is a power-of-two staircase per 10-pop band. The skeleton
 * component is always spawned at its exact computed count. Zombies fill whatever
 * budget remains after skeletons: {@code zombies = min(zombies_for_band, max(0, maxHordeSize - skeletons))}.
 */
public record HordeComposition(int zombies, int skeletons) {

    public static final HordeComposition NONE = new HordeComposition(0, 0);

    public int getTotal() {
        return zombies + skeletons;
    }

    public boolean isEmpty() {
        return zombies <= 0 && skeletons <= 0;
    }

    public static HordeComposition compute(int population, int maxHordeSize) {
        if (population < 20) return NONE;

        int band = (population - 20) / 10;   // 0 for 20-29, 1 for 30-39, ...

        int skeletons = band >= 2 ? 10 * (band - 1) : 0; // 0 skels until pop 40, then linear

        int zombiesUncapped;
        if (band >= 26) {
            // Band 26+ (50 * 2^26 overflows an int) -> saturate to Integer.MAX_VALUE, final cap applies from maxHordeSize
            zombiesUncapped = Integer.MAX_VALUE;
        } else {
            zombiesUncapped = 50 * (1 << band);  // 50 * 2^band
        }

        // Skeletons are authoritative; zombies absorb whatever budget remains.
        int remaining = Math.max(0, maxHordeSize - skeletons);
        int zombies = Math.min(zombiesUncapped, remaining);

        return new HordeComposition(zombies, skeletons);
    }

    @Override
    public String toString() {
        return "HordeComposition{zombies=" + zombies + ", skeletons=" + skeletons + "}";
    }
}

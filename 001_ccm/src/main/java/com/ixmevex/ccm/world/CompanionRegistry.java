/*
 * Holds one shared, static list of CompanionPlayer objects that callers add to, remove from and
 * read without any synchronization.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.ArrayList;
import java.util.List;

public class CompanionRegistry {
    private static final List<CompanionPlayer> companions = new ArrayList<>();

    public static void add(CompanionPlayer companion) {
        companions.add(companion);
    }

    public static void remove(CompanionPlayer companion) {
        // Removes only the first equal entry, since add accepts duplicates.
        companions.remove(companion);
    }

    public static List<CompanionPlayer> getAll() {
        // Returns the live list, so caller edits change the registry.
        return companions;
    }
}

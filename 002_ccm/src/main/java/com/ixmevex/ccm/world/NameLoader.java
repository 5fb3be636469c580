/*
 * Keeps an in-memory list of villager names, read line by line from a bundled text resource, and
 * hands out random picks from it. load() must run first; until then getRandomName() returns only
 * its fallback.
 */
package com.ixmevex.ccm.world;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NameLoader {
    private static final List<String> NAMES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    public static void load() {
        // Clearing first makes a repeated load replace the list rather than add duplicates.
        NAMES.clear();

        try (InputStream in = NameLoader.class.getResourceAsStream("/assets/crafty_companions_mod/villager_names.txt")) {
            if (in == null) {
                System.out.println("villager_names.txt not found on classpath");
                // Returning here also skips the size message at the end, so a missing resource
                // logs only this line.
                return;
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty()) NAMES.add(line);
                }
            }
        } catch (IOException e) {
            // Names read before the failure stay in the list, so a load that fails partway leaves
            // a partial set.
            System.out.println("Failed to load villager_names.txt: " + e);
        }

        System.out.println("Loaded villager names size: " + NAMES.size());
    }

    public static String getRandomName() {
        // An empty list would make nextInt(0) throw, so a fixed fallback name is returned instead.
        if (NAMES.isEmpty()) return "John Smith";
        return NAMES.get(RANDOM.nextInt(NAMES.size()));
    }
}

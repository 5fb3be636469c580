// Stand-in for Mojang's InputConstants (the host): only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** isKeyDown(window, key): whether the keyboard holds the key down in that window. */
    public static boolean m_84830_(long window, int key) { return Window.isKeyDown(window, key); }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getType() */
        public Type m_84868_() { return type; }

        /** getValue() */
        public int m_84873_() { return value; }

        /** getName() */
        public String m_84874_() { return name; }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** getOrCreate(value): one Key per type and code. */
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v < 0 ? "unknown" : keyName(v)), this, v));
        }

        private String keyName(int v) {
            if (this == KEYSYM && v >= 32 && v <= 96) return String.valueOf((char) Character.toLowerCase(v));
            return String.valueOf(v);
        }
    }
}

// Stand-in for Forge's ForgeConfigSpec (the host): only the members this mod calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A config spec whose values answer their defaults (no file is read). */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** The values by dotted path ("invasions.peaceMode"). */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    public static class ConfigValue<T> {
        private final String path;
        private final T value;
        ConfigValue(String path, T value) {
            this.path = path;
            this.value = value;
        }

        public T get() { return value; }

        public String getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean value) { super(path, value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer value) { super(path, value); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double value) { super(path, value); }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /** Comments only annotate the file, which is not written here. */
        public Builder comment(String... lines) {
            return this;
        }

        private String path(String name) {
            List<String> parts = new ArrayList<>(section);
            parts.add(name);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(value.getPath(), value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return add(new IntValue(path(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return add(new DoubleValue(path(name), defaultValue));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(new LinkedHashMap<>(values)); }
    }
}

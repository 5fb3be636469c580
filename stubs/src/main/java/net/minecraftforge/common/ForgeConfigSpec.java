// Stand-in for Forge's ForgeConfigSpec (the host): only the members this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A config spec: its values answer their defaults until a config file is read (ConfigTracker). */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /**
     * Each value answers the config's where it is valid, else its default; the config is corrected so: written
     * again in the spec's order, with the comments (what the spec doesn't hold goes).
     */
    public void acceptConfig(CommentedConfig config) {
        for (ConfigValue<?> value : values) value.accept(config);
        config.clear();
        for (ConfigValue<?> value : values) value.write(config);
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        /** The raw value read as this value, or null where it is missing or not valid. */
        private final Function<Object, T> read;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> read) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.read = read;
            this.value = defaultValue;
        }

        public T get() { return value; }

        void accept(CommentedConfig config) {
            T read = this.read.apply(config.get(path));
            value = read != null ? read : defaultValue;
        }

        void write(CommentedConfig config) {
            config.set(path, value);
            if (comment != null) config.setComment(path, comment);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, Boolean value) {
            super(path, comment, value, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int value, int min, int max) {
            super(path, comment, value, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double value, double min, double max) {
            super(path, comment, value, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /** The comment of the next value defined, written above it in the file. */
        public Builder comment(String... lines) {
            comment.addAll(List.of(lines));
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return add(new IntValue(path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return add(new DoubleValue(path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        /** The pending comment, with the lines Forge adds (the range), then none. */
        private String takeComment(String... added) {
            comment.addAll(List.of(added));
            String taken = comment.isEmpty() ? null : String.join("\n", comment);
            comment.clear();
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}

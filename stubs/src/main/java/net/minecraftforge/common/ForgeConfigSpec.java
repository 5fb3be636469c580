// Stand-in for Forge's ForgeConfigSpec (the host): only the members this mod calls.
package net.minecraftforge.common;

/** A config spec whose values answer their defaults (no file is read). */
public class ForgeConfigSpec {
    public static class ConfigValue<T> {
        private final T value;
        ConfigValue(T value) {
            this.value = value;
        }

        public T get() { return value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Boolean value) { super(value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Integer value) { super(value); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Double value) { super(value); }
    }

    public static class Builder {
        /** Sections and comments only shape the file, which is not written here. */
        public Builder push(String name) {
            return this;
        }

        public Builder pop() {
            return this;
        }

        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return new IntValue(defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(name + ": default out of range");
            return new DoubleValue(defaultValue);
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(); }
    }
}

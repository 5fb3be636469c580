// Stand-in for Mojang's RecordCodecBuilder (DataFixerUpper): only the members this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: its name, its codec and how to read it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /** Builds a codec that writes each field of the record into a map, and reads them back. */
    public static <O> Codec<O> create(Function<Instance<O>, Instance.Built<O>> builder) {
        Instance.Built<O> built = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O value) {
                Map<String, T> map = new LinkedHashMap<>();
                for (RecordCodecBuilder<O, ?> f : built.fields) {
                    Optional<T> v = f.encode(ops, value);
                    // Stops at the first field that fails; DataFixerUpper instead joins the error
                    // messages of every failing field into one result.
                    if (v.isEmpty()) return DataResult.error("Cannot encode field " + f.field.name);
                    map.put(f.field.name, v.get());
                }
                return DataResult.success(ops.createMap(map));
            }

            @Override public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                Map<String, T> map = ops.getMapValues(input);
                if (map == null) return DataResult.error("Not a map: " + input);
                Object[] values = new Object[built.fields.length];
                for (int i = 0; i < values.length; i++) {
                    MapCodec<?> f = built.fields[i].field;
                    if (!map.containsKey(f.name)) return DataResult.error("No key " + f.name);
                    Optional<?> v = f.codec.parse(ops, map.get(f.name)).result();
                    if (v.isEmpty()) return DataResult.error("Cannot decode field " + f.name);
                    values[i] = v.get();
                }
                return DataResult.success(built.constructor.apply(values));
            }
        };
    }

    private <T> Optional<T> encode(DynamicOps<T> ops, O value) {
        return field.codec.encodeStart(ops, getter.apply(value)).result();
    }

    public static final class Instance<O> {
        /**
         * Only a two-field group exists here; DataFixerUpper's Instance has group overloads from
         * one field up to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        /** The fields of a record and how to build it from their values. */
        public static final class Built<O> {
            final RecordCodecBuilder<O, ?>[] fields;
            final Function<Object[], O> constructor;

            Built(RecordCodecBuilder<O, ?>[] fields, Function<Object[], O> constructor) {
                this.fields = fields;
                this.constructor = constructor;
            }
        }
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public Instance.Built<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Instance.Built<>(new RecordCodecBuilder[]{f1, f2}, v -> constructor.apply((F1) v[0], (F2) v[1]));
        }
    }
}

// Stand-in for Mojang DataFixerUpper (host, not rebuilt): only what this mod calls.
package com.mojang.serialization;

/** Decodes a value from a serialized form (the loot modifier data files, read as JSON). */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(value);
            }
        };
    }
}

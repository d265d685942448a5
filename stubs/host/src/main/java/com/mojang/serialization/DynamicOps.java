// Stand-in for Mojang DataFixerUpper (host, not rebuilt): only what this mod calls.
package com.mojang.serialization;

public interface DynamicOps<T> {
}

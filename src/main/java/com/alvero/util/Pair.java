package com.alvero.util;

/** Two values used together as one key; either may be null. */
public record Pair(Object first, Object second) {
}

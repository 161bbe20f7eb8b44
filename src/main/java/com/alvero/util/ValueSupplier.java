/*
 * Functional interface whose get takes no arguments and declares no checked exceptions, so it can
 * be a lambda target.
 */
package com.alvero.util;

@FunctionalInterface
public interface ValueSupplier<Type> {
  Type get();
}

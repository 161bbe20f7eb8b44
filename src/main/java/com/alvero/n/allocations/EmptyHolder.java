/*
 * A final class that declares no fields, constructors or methods.
 */
package com.alvero.n.allocations;

public final class EmptyHolder {
}

/*
 * Marker class used as an attribute key in TimeInterval. It inherits Object's identity equals and
 * hashCode, so each instance is a distinct key.
 */
package com.alvero.obfuscator.timeline;

public final class TypeKey<T> {
}

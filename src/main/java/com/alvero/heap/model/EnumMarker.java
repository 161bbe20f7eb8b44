/*
 * Memberless tag interface; EnumValue and FlagsValue implement it.
 */
package com.alvero.heap.model;

public interface EnumMarker {
}

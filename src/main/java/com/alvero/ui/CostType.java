/*
 * Four cost categories: CPU, other, allocated objects and garbage.
 */
package com.alvero.ui;

public enum CostType {
    CPU,
    OTHER,
    ALLOCATED_OBJECTS,
    GARBAGE
}

package com.alvero.util.collections;

import gnu.trove.procedure.TObjectIntProcedure;

/** Visits object-int entries; returns false to stop. */
@FunctionalInterface
public interface ObjectIntProcedure<K> extends TObjectIntProcedure<K> {
}
